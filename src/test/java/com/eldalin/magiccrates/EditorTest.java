package com.eldalin.magiccrates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.fail;

/** Drives the in-game editor as the admin Steve: slot clicks, chat answers to prompts, reading the open screen. */
abstract class EditorTest extends ServerTest {
    private static final Pattern SLOT = Pattern.compile("\\[look (\\d+)]");

    /** Boots with the given crates, joins Steve as an op and opens the crate list. */
    protected void editor(String... crates) throws IOException {
        boot(crates);
        run("join Steve op", "Steve: /magiccrates editor");
    }

    /** Clicks a slot of the open screen, LEFT unless a click type is given. */
    protected List<String> click(int slot, String... type) {
        return run("click Steve " + slot + " " + (type.length == 0 ? "LEFT" : type[0]));
    }

    /** Clicks a prompt slot, types each answer in chat, then lets the editor reopen (next tick). */
    protected List<String> prompt(int slot, String type, String... answers) {
        List<String> out = new ArrayList<>(click(slot, type));
        for (String answer : answers) out.addAll(run("Steve: " + answer));
        out.addAll(run("wait 1"));
        return out;
    }

    protected List<String> look() {
        return run("look Steve");
    }

    /** The first slot of the open screen whose line holds the text. */
    protected int slotOf(String text) {
        List<String> out = look();
        for (String line : out) {
            Matcher slot = SLOT.matcher(line);
            if (slot.find() && line.contains(text)) return Integer.parseInt(slot.group(1));
        }
        return fail("'" + text + "' not on screen:\n" + String.join("\n", out));
    }

    /** From the crate list: creates a crate by its prompt and opens its screen. */
    protected void newCrate(String answer, String id) {
        prompt(40, "LEFT", answer);
        click(slotOf("(" + id + ")"));
    }

    /** Reloads the plug-in, reopens the editor and the crate's screen. */
    protected void reopen(String id) {
        assertShown(run("close Steve", "Steve: /magiccrates reload", "Steve: /magiccrates editor"), "Configuration reloaded.");
        click(slotOf("(" + id + ")"));
    }
}
