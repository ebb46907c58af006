/*
 * Tests the key give and take commands from the console, the help and error answers, the
 * permission checks on key and reload commands, reload picking up a new crate file, and tab
 * completion. Each test boots with the gold crate and matches output lines from both the player
 * and the console.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Key give/take, key help and errors, reload, tab completion. */
class KeyCommandsTest extends ServerTest {
    /**
     * The inventory line expected for gold keys; %d is the key count.
     */
    private static final String KEY = "TRIPWIRE_HOOK x%d \"Gold Key\" tags={magic_crate_key=gold}";

    @Test
    void consoleGivesKeysToAPlayer() throws Exception {
        boot("gold");
        run("join Steve");
        List<String> out = run("magiccrates key give gold Steve 2", "inv Steve");
        assertShown(out, "Steve: [MagicCrates] You received 2x Gold Key.", "console: [MagicCrates] Gave 2x Gold Key to Steve.",
                "Steve: [inv 0] " + String.format(KEY, 2));
    }

    @Test
    void consoleTakesKeysFromAPlayer() throws Exception {
        boot("gold");
        run("join Steve", "magiccrates key give gold Steve 2");
        // Taking 1 of 2 keys leaves 1 in the same slot.
        List<String> out = run("magiccrates key take gold Steve 1", "inv Steve");
        assertShown(out, "Steve: [MagicCrates] You lost 1x Gold Key.", "console: [MagicCrates] Took 1x Gold Key from Steve.",
                "Steve: [inv 0] " + String.format(KEY, 1));
    }

    @Test
    void consoleGivesKeysToEveryoneOnline() throws Exception {
        boot("gold");
        run("join Steve", "join Alex");
        // With no amount given, "all" gives one key to each online player.
        List<String> out = run("magiccrates key give gold all", "inv Steve", "inv Alex");
        assertShown(out, "Steve: [MagicCrates] You received 1x Gold Key.", "Alex: [MagicCrates] You received 1x Gold Key.",
                "console: [MagicCrates] Gave 1x Gold Key", "Steve: [inv 0] " + String.format(KEY, 1), "Alex: [inv 0] " + String.format(KEY, 1));
    }

    @Test
    void keyCommandsAnswerHelpAndErrors() throws Exception {
        boot("gold");
        run("join Steve");
        // A bare key command prints both usages.
        assertShown(run("magiccrates key"), "console: /magiccrates key give <crateId> <player|all|*> [amount]",
                "console: /magiccrates key take <crateId> <player|all|*> [amount]");
        assertShown(run("magiccrates key give"), "console: [MagicCrates] Usage: /magiccrates key give");
        assertShown(run("magiccrates key give gold Steve abc"), "console: [MagicCrates] The amount must be a number.");
        assertShown(run("magiccrates key take gold Steve abc"), "console: [MagicCrates] The amount must be a number.");
        assertShown(run("magiccrates key give nope Steve"), "console: [MagicCrates] Crate not found.");
        // Alex never joined, so both give and take report him offline.
        assertShown(run("magiccrates key give gold Alex"), "console: [MagicCrates] That player is not online.");
        assertShown(run("magiccrates key take gold Alex"), "console: [MagicCrates] That player is not online.");
        // Steve is not an op, so the command is refused and no key is added.
        assertShown(run("Steve: /magiccrates key give gold Steve 1"), "Steve: [MagicCrates] You don't have permission to do that.");
        assertNotShown(run("inv Steve"), "TRIPWIRE_HOOK");
    }

    @Test
    void reloadNeedsPermissionAndRereadsCrates() throws Exception {
        boot("gold");
        run("join Steve", "join Op op");
        assertShown(run("Steve: /magiccrates reload"), "Steve: [MagicCrates] You don't have permission to do that.");
        // diamond.yml is copied from the test resources into the crate folder while the server
        // runs. Only the reload makes it count, bringing the total to 2 crates.
        try (var in = ServerTest.class.getResourceAsStream("/crates/diamond.yml")) {
            Files.copy(in, Path.of(crateFolder().getPath(), "diamond.yml"));
        }
        assertShown(run("Op: /magiccrates reload"), "2 crates have been registered", "Op: [MagicCrates] Configuration reloaded.");
        assertShown(run("magiccrates key give diamond Steve 1"), "Steve: [MagicCrates] You received 1x Diamond Key.");
    }

    @Test
    void tabCompletesForAdminsOnly() throws Exception {
        boot("gold");
        run("join Steve", "join Op op");
        // A non-admin gets no suggestions; an op gets subcommands and crate ids.
        assertShown(run("tab Steve magiccrates k"), "Steve: [tab] (none)");
        assertShown(run("tab Op magiccrates k"), "Op: [tab] key");
        assertShown(run("tab Op magiccrates key give g"), "Op: [tab] gold");
    }
}
