/*
 * Tests the editor's crate list, crate screen and key screen: creating crates with and without a
 * model plug-in, text, number and command prompts, toggles, item slots, paging and deletion. Each
 * test changes values with the click and prompt helpers and reads the screen with look(). It then
 * calls reopen, which reloads the plug-in before reading again, so passing shows a value was saved
 * and not just held in memory.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Editor screens crate_list, crate_main and key_main. */
class EditorCrateTest extends EditorTest {
    @Test
    void createsDefaultCrateWithoutModelPlugin() throws Exception {
        editor();
        // Slot 40 of the crate list asks for a name. "Ruby Box" becomes the id ruby_box, shown as
        // "Ruby_box", and a ruby_box.yml file is written.
        assertShown(prompt(40, "LEFT", "Ruby Box"), "No model plug-in found, a default crate was created.", "[open] Crates");
        assertShown(look(), "\"Ruby_box (ruby_box)\"");
        assertTrue(new File(crateFolder(), "ruby_box.yml").exists());
        // The same name in other case maps to the same id. It is rejected and the prompt stays
        // open, so no screen reopens.
        List<String> out = prompt(40, "LEFT", "ruby box");
        assertShown(out, "A crate with that id already exists.");
        assertNotShown(out, "[open]");
        // Sneaking leaves the prompt: the list comes back and chat is chat again.
        assertShown(run("sneak Steve"), "[open] Crates");
        assertShown(run("Steve: other"), "<Steve> other");
        reopen("ruby_box");
        assertShown(look(), "Model plug-in: Default");
    }

    @Test
    void createsModelEngineCrateAndChecksModelAndAnimationIds() throws Exception {
        // Boots a server with ModelEngine4 loaded, so a new crate takes ModelEngine as its model
        // plug-in. The 25-tick wait comes before the editor opens.
        bootServer("v1_20_R2", "ModelEngine4");
        run("join Steve op", "wait 25", "Steve: /magiccrates editor");
        assertNotShown(prompt(40, "LEFT", "Jade"), "default crate");
        click(slotOf("(jade)"));
        assertShown(look(), "Model plug-in: ModelEngine");
        // An unknown model is refused and the known models are listed. The second answer is then
        // accepted.
        assertShown(prompt(7, "LEFT", "chest", "crate_chest"), "Model not found.", "Models: crate_chest", "[open] Crate");
        assertShown(look(), "Model: crate_chest");
        click(15);
        click(slotOf("Id: idle"));
        assertShown(prompt(1, "LEFT", "dance", "finish"), "Animation not found in the model.", "[open] Animation");
        assertShown(look(), "Model animation: finish");
        // Backs out of the animation screen and the animation list to the crate screen. Slot 6
        // then switches the model plug-in, which the test expects to become Default.
        run("click Steve 9", "click Steve 39", "click Steve 6");
        assertShown(look(), "Model plug-in: Default");
    }

    @Test
    void crateScreenPromptsChangeNameRerollsAndCommands() throws Exception {
        editor();
        newCrate("Ruby", "ruby");
        prompt(0, "LEFT", "&cRuby Crate");
        assertShown(prompt(5, "LEFT", "two", "3"), "That is not a number.", "[open] Crate");
        // The prompt states the required prefix. The answer has it, so it is stored as a join
        // command.
        assertShown(prompt(12, "LEFT", "console: say in %player%"), "Start with \"console: \" or \"player: \".");
        prompt(13, "LEFT", "console: say out %player%");
        String[] shown = {"Name: Ruby Crate", "Rerolls: 3", "Join commands\" lore=[- console: say in %player%",
                "Exit commands\" lore=[- console: say out %player%"};
        assertShown(look(), shown);
        reopen("ruby");
        assertShown(look(), shown);
    }

    @Test
    void crateScreenTogglesClearsSetsItemAndGivesIt() throws Exception {
        editor("gold");
        click(0);
        // Each click flips one flag. From gold's starting file this ends as Enabled: No and the
        // other three flags Yes.
        for (int slot = 1; slot <= 4; slot++) click(slot);
        click(12, "RIGHT");
        click(13, "RIGHT");
        run("cursor Steve EMERALD_BLOCK");
        // The cursor item becomes the crate item shown in slot 10, leaving the cursor empty. Slot
        // 8 then gives Steve that item, tagged with the crate id.
        click(10);
        click(8);
        assertShown(run("inv Steve"), "cursor empty", "[inv 0] EMERALD_BLOCK x1 tags={magic_crate=gold}");
        String[] shown = {"Enabled: No", "Physical: Yes", "Random locations: Yes", "Skip animation: Yes",
                "[look 10] EMERALD_BLOCK", "\"Join commands\" lore=[Left", "\"Exit commands\" lore=[Left"};
        assertShown(look(), shown);
        reopen("gold");
        assertShown(look(), shown);
    }

    @Test
    void keyScreenRenamesSyncsAndSetsItem() throws Exception {
        editor();
        newCrate("Ruby", "ruby");
        click(11);
        prompt(4, "LEFT", "&bRuby Key");
        assertShown(look(), "Key name: Ruby Key");
        // Right-click replaces the typed key name with "Key Ruby".
        click(4, "RIGHT");
        assertShown(look(), "Key name: Key Ruby");
        run("cursor Steve STICK");
        click(2);
        reopen("ruby");
        click(11);
        assertShown(look(), "Key name: Key Ruby", "[look 2] STICK");
        // Right-clicking the key item gives one key of that material, tagged with the crate id.
        click(2, "RIGHT");
        assertShown(run("inv Steve"), "[inv 0] STICK x1 tags={magic_crate_key=ruby}");
    }

    @Test
    void pagesCrateListAndRemovesCrate() throws Exception {
        crateFolder().mkdirs();
        // Writes 37 crate files, c10 to c46. Page one holds 36 crates in slots 0 to 35 with the
        // arrow in 44, which leaves exactly one crate, in slot 0, on page two.
        for (int i = 10; i <= 46; i++) Files.writeString(new File(crateFolder(), "c" + i + ".yml").toPath(), "name: C" + i);
        editor();
        List<String> out = look();
        assertShown(out, "[look 35] CHEST", "[look 44] ARROW x1 \"Next page\"");
        assertNotShown(out, "Previous page");
        click(44);
        out = look();
        assertShown(out, "[look 0] CHEST", "[look 36] ARROW x1 \"Previous page\"");
        assertNotShown(out, "[look 1] ", "Next page");
        // The id is read from the "(cNN)" text of slot 0 rather than assumed, because which crate
        // lands on page two depends on list order.
        String id = out.stream().filter(line -> line.contains("[look 0]")).findFirst().orElseThrow().replaceAll(".*\\((c\\d+)\\).*", "$1");
        click(0);
        click(35);
        assertShown(look(), "Delete crate");
        assertShown(click(35, "SHIFT_LEFT"), "[open] Crates");
        assertNotShown(look(), "[look 0]");
        assertFalse(new File(crateFolder(), id + ".yml").exists());
        run("close Steve", "Steve: /magiccrates reload", "Steve: /magiccrates editor");
        // After deletion 36 crates remain, which fit on one page, so there is no next-page arrow.
        assertNotShown(look(), "Next page", "(" + id + ")");
    }
}
