/*
 * Sets a crate location through the editor, then opens the crate with its key, tying editor saves
 * to the real opening path. Each point is set by clicking the location with its own click type
 * while standing at the spot, then answering "yes" in chat. The second test moves the default
 * location and removes the old one, then reloads to check the saved file.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.util.List;

/** Editor screen locations_list, and a crate made in the editor opening with its key. */
class EditorLocationTest extends EditorTest {
    @Test
    void setsLocationPointsAndDefaultThenCrateOpensWithItsKey() throws Exception {
        editor();
        newCrate("Ruby", "ruby");
        click(1);
        // A reward is added first, so the crate has something to give when it is opened at the
        // end.
        click(14);
        prompt(50, "LEFT", "gem");
        click(48);
        click(16);
        prompt(41, "LEFT", "spawn");
        assertShown(prompt(41, "LEFT", "Spawn"), "A location with that id already exists.");
        run("sneak Steve");
        run("tp Steve world 10.5 64 10.5");
        // Left-click asks for the crate point. "no" keeps the prompt open, and only "yes" stores
        // Steve's spot and returns to the list.
        assertShown(click(0, "LEFT"), "Type yes in chat to set it here.", "Stand at the crate position.");
        assertNotShown(run("Steve: no", "wait 1"), "[open]");
        assertShown(run("Steve: yes", "wait 1"), "[open] Locations");
        run("tp Steve world 10.5 64 7.5");
        // Right-click sets the player point and DROP sets the reward point, each from where Steve
        // stands.
        assertShown(prompt(0, "RIGHT", "yes"), "Stand at the player position.");
        run("tp Steve world 10.5 65 8.5");
        assertShown(prompt(0, "DROP", "yes"), "Stand at the reward position.");
        // Shift-left marks this location as the default.
        click(0, "SHIFT_LEFT");
        String shown = "\"spawn\" lore=[Default: Yes | Crate: world 10.5, 64.0, 10.5 | Player: world 10.5, 64.0, 7.5"
                + " | Reward: world 10.5, 65.0, 8.5";
        assertShown(look(), shown);
        reopen("ruby");
        click(16);
        assertShown(look(), shown);
        // Goes back to the crate screen and opens the key screen. Right-clicking the key item
        // takes a key, and Steve moves away before using it.
        run("click Steve 39", "click Steve 11", "click Steve 2 RIGHT", "close Steve", "tp Steve world 0 64 0");
        List<String> out = run("use Steve", "wait 20");
        // The expected teleport is at z 6.5, one block short of the stored player point of 7.5.
        // The chest block is placed at the crate point.
        assertShown(out, "You used a key of Ruby", "[teleport] world 10.50 64.00 6.50", "[block] 10 64 10 CHEST");
        // Opening must consume the only key.
        assertNotShown(run("inv Steve"), "TRIPWIRE_HOOK");
    }

    @Test
    void movesDefaultAndRemovesLocation() throws Exception {
        editor("gold");
        click(0);
        click(16);
        prompt(41, "LEFT", "far");
        // A location with no point set is not written by Crate.save, so it is given one here.
        prompt(slotOf("\"far\""), "LEFT", "yes");
        // Shift-left makes "far" the default, and shift-right on "main" removes that location.
        click(slotOf("\"far\""), "SHIFT_LEFT");
        click(slotOf("\"main\""), "SHIFT_RIGHT");
        List<String> out = look();
        assertShown(out, "\"far\" lore=[Default: Yes");
        assertNotShown(out, "\"main\"");
        reopen("gold");
        click(16);
        out = look();
        assertShown(out, "\"far\" lore=[Default: Yes");
        assertNotShown(out, "\"main\"");
    }
}
