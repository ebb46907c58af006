/*
 * Drives the editor's animation list and animation screens through the click and prompt helpers of
 * EditorTest, which type one chat answer per line. Bad answers are given before good ones, so each
 * prompt is shown to ask again until a valid value arrives. The values are read once in the open
 * editor and again after reopen reloads the plug-in, which proves they were written to disk.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

/** Editor screens animations_list and animations_main. */
class EditorAnimationTest extends EditorTest {
    @Test
    void animationScreenPromptsAndLoop() throws Exception {
        editor();
        newCrate("Ruby", "ruby");
        click(15);
        prompt(41, "LEFT", "Spin Fast");
        // Ids are normalised, so "spin fast" clashes with "spin_fast", the id made from "Spin
        // Fast" on the line before. Sneaking then leaves the prompt that is still open.
        assertShown(prompt(41, "LEFT", "spin fast"), "An animation with that id already exists.");
        run("sneak Steve");
        click(slotOf("Id: spin_fast"));
        prompt(0, "LEFT", "&eSpinning");
        // Each number prompt gets "x" and then a number. The editor must stay on the prompt after
        // the error, then return to the Animation screen.
        assertShown(prompt(2, "LEFT", "x", "3"), "That is not a number.", "[open] Animation");
        assertShown(prompt(3, "LEFT", "x", "4"), "That is not a number.");
        assertShown(prompt(4, "LEFT", "x", "1.5"), "That is not a number.");
        assertShown(prompt(5, "LEFT", "x", "2.5"), "That is not a number.");
        assertShown(prompt(6, "LEFT", "boom", "open"), "Sound not found.", "Sounds: ");
        click(7);
        prompt(8, "LEFT", "console: say spin %player%");
        String[] shown = {"Name: Spinning", "In: 3.0", "Out: 4.0", "Speed: 1.5", "Duration: 2.5", "Sound: open",
                "Loop: true", "- console: say spin %player%"};
        assertShown(look(), shown);
        reopen("ruby");
        click(15);
        assertShown(look(), "\"Spinning\" lore=[Id: spin_fast");
        click(slotOf("Id: spin_fast"));
        assertShown(look(), shown);
    }

    @Test
    void animationScreenClearsCommandsAndRemovesAnimation() throws Exception {
        editor("gold");
        click(0);
        click(15);
        click(slotOf("Id: idle"));
        // Right-clicking the commands slot clears the list, so its lore falls back to the
        // left-click hint.
        click(8, "RIGHT");
        assertShown(look(), "\"Commands\" lore=[Left");
        click(9);
        click(slotOf("Id: open"));
        click(17);
        assertShown(look(), "Delete animation");
        // The first click on slot 17 only shows the delete confirmation; the shift-left click
        // removes the animation and returns to the list.
        assertShown(click(17, "SHIFT_LEFT"), "[open] Animations");
        assertNotShown(look(), "Id: open");
        reopen("gold");
        click(15);
        assertNotShown(look(), "Id: open");
        click(slotOf("Id: idle"));
        assertShown(look(), "\"Commands\" lore=[Left");
    }
}
