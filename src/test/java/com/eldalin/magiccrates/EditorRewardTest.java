/*
 * Tests the editor's reward list, reward screen, item window and preview layout. It also checks
 * the reward and preview windows those settings produce, both in the editor and through the
 * preview command. Values are read in the open editor and again after reopen reloads the plug-in,
 * so each check covers the save as well as the screen. Prompts are given bad answers first, so the
 * error text and the return to the right screen are both checked.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.util.List;

/** Editor screens rewards_list, rewards_main, set_reward_items and rewards_preview, and the windows they set up. */
class EditorRewardTest extends EditorTest {
    @Test
    void rewardScreenPromptsPreviewAndItems() throws Exception {
        editor();
        newCrate("Ruby", "ruby");
        click(14);
        prompt(50, "LEFT", "Big Gem");
        // Ids are normalised, so "big gem" clashes with "big_gem". Sneaking leaves the open
        // prompt.
        assertShown(prompt(50, "LEFT", "big gem"), "A reward with that id already exists.");
        run("sneak Steve");
        click(slotOf("Id: big_gem"));
        prompt(1, "LEFT", "&dShiny Gem");
        // The chance prompt gets three answers: "lots" is not a number, 150 is outside 0 to 100,
        // and 40.5 is kept.
        assertShown(prompt(2, "LEFT", "lots", "150", "40.5"), "That is not a number.",
                "The chance must be between 0 and 100.", "[open] Reward");
        prompt(4, "LEFT", "console: say gem %player%");
        prompt(5, "LEFT", "&aYou got a gem");
        prompt(6, "LEFT", "%player% got a gem");
        run("cursor Steve EMERALD");
        // Left-click makes the cursor item the reward display, and right-click gives that item
        // back to Steve.
        click(0);
        click(0, "RIGHT");
        assertShown(run("inv Steve"), "cursor empty", "[inv 0] EMERALD x1");
        // Slot 3 opens the content window. The two items placed there are saved when it closes,
        // giving "Items: 2" one tick later.
        assertShown(click(3), "[open] Reward Content");
        assertShown(run("cursor Steve DIAMOND", "click Steve 0", "cursor Steve GOLD_INGOT", "click Steve 1",
                "close Steve", "wait 1"), "[open] Reward");
        String[] shown = {"[look 0] EMERALD", "Name: Shiny Gem", "Chance: 40.5", "Items: 2", "- console: say gem %player%",
                "- You got a gem", "- %player% got a gem"};
        assertShown(look(), shown);
        reopen("ruby");
        click(14);
        assertShown(look(), "Shiny Gem\" lore=[Id: big_gem | Chance: 40.5");
        click(slotOf("Id: big_gem"));
        assertShown(look(), shown);
    }

    @Test
    void rewardListSetsRevealSettings() throws Exception {
        editor("gold");
        click(0);
        click(14);
        // Slots 36 to 42 hold the reveal settings. Slot 38 is a click that changes the animation
        // to LAUNCH_SORT.
        prompt(36, "LEFT", "30");
        assertShown(prompt(37, "LEFT", "strong", "1.5"), "That is not a number.");
        click(38);
        assertShown(prompt(39, "LEFT", "boom", "open"), "Sound not found.", "Sounds: ", "[open] Rewards");
        assertShown(prompt(40, "LEFT", "boom", "idle"), "Sound not found.");
        assertShown(prompt(41, "LEFT", "x", "4"), "That is not a number.");
        assertShown(prompt(42, "LEFT", "x", "80"), "That is not a number.");
        String[] shown = {"Show time: 30 ticks", "Item force: 1.5", "Animation: LAUNCH_SORT", "Reward sound: open",
                "Sort sound: idle", "Sort interval: 4", "Sort duration: 80"};
        assertShown(look(), shown);
        reopen("gold");
        click(14);
        assertShown(look(), shown);
    }

    @Test
    void rewardAndPreviewWindowsOfNewCrate() throws Exception {
        editor();
        newCrate("Ruby", "ruby");
        click(14);
        prompt(50, "LEFT", "gem");
        prompt(43, "LEFT", "&aYour ruby");
        // The rows prompt rejects "x", 0 (below one row) and 7 (above six). It keeps 4, giving the
        // 36-slot window seen after the reload.
        assertShown(prompt(43, "RIGHT", "x", "0", "7", "4"), "That is not a number.", "The minimum is 1 row.",
                "The maximum is 6 rows.", "[open] Rewards");
        assertShown(click(43, "SHIFT_RIGHT"), "Separate slots with commas");
        run("wait 10");
        // "10,x" has a non-number and 99 is past slot 53, so both are refused. "12" puts the
        // reward in slot 12, where it shows later.
        assertShown(run("Steve: 10,x", "Steve: 10,99", "Steve: 12", "wait 1"), "That is not a number.",
                "Slots go from 0 to 53.", "[open] Rewards");
        prompt(44, "LEFT", "&cRuby rewards");
        // Preview rows of 7 are refused and 3 is kept, giving the 27-slot preview.
        assertShown(prompt(44, "RIGHT", "7", "3"), "The maximum is 6 rows.");
        assertShown(click(44, "SHIFT_LEFT"), "[open] Preview layout");
        assertShown(look(), "[look 21] PAPER x1 \"{REWARD_SLOT_DISPLAY}\"", "[look 42] ARROW");
        // Clicking slot 21 picks up the reward placeholder and clicking slot 4 drops it there. The
        // preview then shows the reward in slot 4 and nothing in 21.
        run("click Steve 21", "click Steve 4");
        // Saving the layout of a crate made in the editor once threw (fixed-size default slot list).
        assertShown(run("close Steve", "wait 1"), "[open] Rewards");
        reopen("ruby");
        click(14);
        assertShown(click(43, "SHIFT_LEFT"), "[open] Your ruby");
        assertShown(look(), "(36 slots)", "[look 12] DIAMOND");
        run("close Steve");
        assertShown(run("Steve: /magiccrates preview ruby"), "[open] Ruby rewards");
        List<String> out = look();
        assertShown(out, "(27 slots)", "[look 4] DIAMOND x1 \"Gem\"");
        assertNotShown(out, "[look 21]");
    }

    @Test
    void rewardScreenClearsListsAndRemovesReward() throws Exception {
        editor("gold");
        click(0);
        click(14);
        click(slotOf("Id: money"));
        // Right-clicking commands and messages clears both lists.
        click(4, "RIGHT");
        click(5, "RIGHT");
        assertShown(look(), "\"Commands\" lore=[Left", "\"Messages\" lore=[Left");
        click(9);
        click(slotOf("Id: diamonds"));
        click(6, "RIGHT");
        assertNotShown(look(), "- %player% won diamonds");
        // The first click only asks to confirm; the shift-left click deletes the reward.
        click(17);
        assertShown(look(), "Delete reward");
        assertShown(click(17, "SHIFT_LEFT"), "[open] Rewards");
        assertNotShown(look(), "Id: diamonds");
        reopen("gold");
        click(14);
        assertNotShown(look(), "Id: diamonds");
        click(slotOf("Id: money"));
        assertShown(look(), "\"Commands\" lore=[Left", "\"Messages\" lore=[Left");
    }
}
