// Stand-in for the ItemsAdder API (FontImageWrapper.replaceFontImages), written from this plug-in's calls.
package dev.lone.itemsadder.api.FontImages;

import dev.lone.itemsadder.StandInItemsAdder;

import java.util.Map;

public class FontImageWrapper {
    // Each :<font image id>: becomes its glyph.
    public static String replaceFontImages(String text) {
        if (text == null) return null;
        for (Map.Entry<String, String> image : StandInItemsAdder.fontImages().entrySet()) {
            text = text.replace(":" + image.getKey() + ":", image.getValue());
        }
        return text;
    }
}
