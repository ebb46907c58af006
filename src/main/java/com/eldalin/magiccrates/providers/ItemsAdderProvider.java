package com.eldalin.magiccrates.providers;

import dev.lone.itemsadder.api.CustomEntity;
import dev.lone.itemsadder.api.CustomStack;
import dev.lone.itemsadder.api.FontImages.FontImageWrapper;

import java.util.TreeSet;

import org.bukkit.inventory.ItemStack;

/**
 * ItemsAdder hook. While ItemsAdder is absent nothing of it is called: text is left as it is and no custom item
 * or entity exists.
 */
public class ItemsAdderProvider {
    private final boolean present;

    public ItemsAdderProvider(boolean present) {
        this.present = present;
    }

    public String replaceFontImages(String text) {
        if (!present || text == null) return text;
        return FontImageWrapper.replaceFontImages(text);
    }

    public ItemStack getCustomItemStack(String id) {
        if (!present || id == null) return null;
        CustomStack customStack = CustomStack.getInstance(id);
        return customStack == null ? null : customStack.getItemStack();
    }

    public boolean existModel(String model) {
        return present && model != null && CustomEntity.isInRegistry(model);
    }

    public String getModelsFormat() {
        if (!present) return "";
        return String.join(", ", new TreeSet<>(CustomEntity.getNamespacedIdsInRegistry()));
    }
}
