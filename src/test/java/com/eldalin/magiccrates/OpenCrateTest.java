/*
 * Runs the diamond and coins crates through the whole open: the key use, the 17-tick scene setup,
 * the idle and open animations, the reward reveal, reroll by hitting the punch stand, and claim by
 * sneaking. Each test boots a fresh server and reads console output between waits, whose tick
 * counts match the scene's timings. Some tests rewrite a crate file before booting to change its
 * animation, display slots or items. Others check what quitting or exiting at each phase restores.
 * assertInOrder asserts order on top of the base class checks, and punchId pulls the id of the
 * stand hit for rerolls out of the setup output.
 */
package com.eldalin.magiccrates;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInConsole;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Opening crates: the scene, reroll, claim, reward window, quitting during a scene. */
class OpenCrateTest extends ServerTest {
    /** From the key use to the end of the open animation (setup 17 ticks, idle 20, open 40), when the reward can be claimed. */
    private static final String TO_REVEAL = "wait 80";
    /** One block behind the player point (10.5 64 7.5, facing +Z). */
    private static final String SCENE = ": [teleport] world 10.50 64.00 6.50";
    /**
     * %d takes the stack size. For example, String.format(KEY, 1) gives "TRIPWIRE_HOOK x1
     * \"Diamond Key\" tags={magic_crate_key=diamond}", which is how an inventory line prints one
     * key.
     */
    private static final String KEY = "TRIPWIRE_HOOK x%d \"Diamond Key\" tags={magic_crate_key=diamond}";

    @Test
    void rightClickWithKeyRunsTheScene() throws Exception {
        boot("diamond");
        run("join Steve", "magiccrates key give diamond Steve 2");
        // Up to tick 16 only the key use, the title and the joined command show. The key stack is
        // already down from 2 to 1, and no teleport or game mode change has happened yet.
        List<String> out = run("use Steve", "inv Steve", "wait 16");
        assertShown(out, "Steve: [MagicCrates] You used a key of Diamond.", "Steve: [title] Opening... | ",
                "console: Unknown command: say joined Steve", "Steve: [inv 0] " + String.format(KEY, 1));
        assertNotShown(out, "[teleport]", "[gamemode]");
        // Tick 17 is the setup. The player is moved behind the player point and the chest is
        // placed. Two armor stands are spawned: one at 6.5 for the camera and the punch stand at
        // 7.5. The player is then switched to spectator with a pumpkin in helmet slot 39.
        out = run("wait 1", "inv Steve");
        assertInOrder(out, "Steve" + SCENE, "Steve: [bossbar] show Opening crate...",
                "Steve: [block] 10 64 10 CHEST", "console: Unknown command: say idle Steve", "Steve: [sound] block.chest.locked",
                "type=armor_stand x=10.5 y=64.0 z=6.5", "PacketPlayOutCamera", "type=armor_stand x=10.5 y=64.0 z=7.5",
                "Steve: [gamemode] SPECTATOR", "ClientboundPlayerInfoUpdatePacket UPDATE_GAME_MODE [Steve", "PacketPlayOutGameStateChange reason=3",
                "Steve: [inv 39] CARVED_PUMPKIN x1");
        // While the scene runs, the inventory listing shows no key at all, not even the one left
        // over.
        assertNotShown(out, "TRIPWIRE_HOOK");
        // Sneaking during the idle phase does not end the scene. The chest opens after its 20 idle
        // ticks with no item and no goodbye title.
        out = run("sneak Steve", "wait 20");
        assertShown(out, "Steve: [sound] block.chest.open");
        assertNotShown(out, "type=item", "See you soon");
        // At tick 46 there is still no item. It appears on tick 47, ten ticks into the open
        // animation.
        out = run("wait 9");
        assertNotShown(out, "type=item");
        out = run("wait 1");
        // LAUNCH spawns the reward at the chest and pushes it with a velocity packet.
        assertInOrder(out, "type=item x=10.5 y=64.0 z=10.5", "item=3xDIAMOND", "PacketPlayOutEntityVelocity", "Steve: [sound] entity.player.levelup");
        // At tick 77 the opening bar gives way to the claim bar and the reroll bar with its count.
        // A block action with param 0 is sent for the chest.
        out = run("wait 30");
        assertShown(out, "Steve: [bossbar] hide Opening crate...", "Steve: [bossbar] show Sneak to claim your reward",
                "Steve: [bossbar] show Hit the reward to reroll (1 left)", "PacketPlayOutBlockAction 10 64 10 block=AIR action=1 param=0");
    }

    /**
     * Each row gives an animation name and then the expected spawn point, whether it floats
     * (noGravity), whether it is pushed (velocity packet) and whether it sorts. Static animations
     * spawn at the reward location 10.5 65 8.5 instead of at the chest.
     */
    @ParameterizedTest
    @CsvSource({
            "LAUNCH, x=10.5 y=64.0 z=10.5, false, true, false",
            "FLOAT, x=10.5 y=64.0 z=10.5, true, true, false",
            "LAUNCH_SORT, x=10.5 y=64.0 z=10.5, false, true, true",
            "FLOAT_SORT, x=10.5 y=64.0 z=10.5, true, true, true",
            "FLOAT_STATIC, x=10.5 y=65.0 z=8.5, true, false, false",
            "FLOAT_STATIC_SORT, x=10.5 y=65.0 z=8.5, true, false, true"})
    void rewardAnimationShowsTheItem(String animation, String at, boolean floats, boolean pushed, boolean sorts) throws Exception {
        crateFolder().mkdirs();
        // Replacing "LAUNCH" with the row's name plus sort settings changes only the animation
        // entry. For example, FLOAT_STATIC yields "FLOAT_STATIC, sort-interval: 5, sort-duration:
        // 20, sort-sound: sort_reward".
        Files.writeString(crateFolder().toPath().resolve("diamond.yml"), new String(ServerTest.class.getResourceAsStream("/crates/diamond.yml")
                .readAllBytes(), StandardCharsets.UTF_8).replace("LAUNCH", animation + ", sort-interval: 5, sort-duration: 20, sort-sound: sort_reward"));
        boot();
        // Waiting 46 ticks and then 1 isolates tick 47, the tick the reward item is spawned.
        run("join Steve", "magiccrates key give diamond Steve 1", "use Steve", "wait 46");
        List<String> out = run("wait 1");
        assertShown(out, "type=item " + at, "Steve: [sound] entity.player.levelup");
        // Both flags are compared in one string, so a failure reports both along with the full
        // output. For example, FLOAT_STATIC expects "true false".
        assertEquals(floats + " " + pushed, has(out, "noGravity=true") + " " + has(out, "EntityVelocity"), String.join("\n", out));
        out = run("wait 30");
        // Sorting shows other rewards, so a GOLD_INGOT item and the pling sound appear only for
        // the _SORT rows.
        assertEquals(sorts + " " + sorts, has(out, "item=GOLD_INGOT") + " " + has(out, "[sound] block.note_block.pling"), String.join("\n", out));
        assertShown(out, "Steve: [bossbar] show Sneak to claim your reward");
        assertShown(run("sneak Steve", "wait 17"), "Steve: You won diamonds");
    }

    @Test
    void openCommandUsesOneOfTwoKeys() throws Exception {
        boot("diamond");
        // Holding DIRT keeps slot 0 busy, so the keys land in slot 1.
        run("join Steve", "hold Steve DIRT", "magiccrates key give diamond Steve 2");
        assertShown(run("Steve: /magiccrates open diamond", "wait 17"), "Steve: [MagicCrates] You used a key of Diamond.",
                "Steve" + SCENE);
        run(TO_REVEAL, "sneak Steve", "wait 17");
        // One of the two keys is used, which leaves x1 in slot 1, and the dirt is untouched.
        assertShown(run("close Steve", "inv Steve"), "Steve: [close] Your reward", "Steve: [inv 0] DIRT x1",
                "Steve: [inv 1] " + String.format(KEY, 1), "DIAMOND x3");
    }

    @Test
    void adminOpensWithAnotherPlayersKey() throws Exception {
        boot("diamond");
        run("join Steve", "join Op op", "magiccrates key give diamond Steve 2");
        // Naming another player needs permission. A non-admin is refused, and an offline name is
        // reported.
        assertShown(run("Steve: /magiccrates open diamond Op"), "Steve: [MagicCrates] You don't have permission to do that.");
        assertShown(run("Op: /magiccrates open diamond Nobody"), "Op: [MagicCrates] That player is not online.");
        // The key is taken from the named player, and the scene runs for that player, not for the
        // admin.
        assertShown(run("Op: /magiccrates open diamond Steve", "inv Steve", "wait 17"), "Steve: [MagicCrates] You used a key of Diamond.",
                "Steve: [inv 0] " + String.format(KEY, 1), "Steve" + SCENE);
    }

    @Test
    void adminPlaysWithoutKey() throws Exception {
        boot("diamond");
        run("join Steve", "join Op op");
        assertShown(run("Steve: /magiccrates play diamond"), "Steve: [MagicCrates] You don't have permission to do that.");
        assertShown(run("Op: /magiccrates play"), "Op: [MagicCrates] Usage: /magiccrates play <crateId>");
        assertShown(run("Op: /magiccrates play nope"), "Op: [MagicCrates] Crate not found.");
        // play runs the scene without using any key.
        List<String> out = run("Op: /magiccrates play diamond", "wait 17");
        assertShown(out, "Op: [title] Opening...", "Op" + SCENE);
        assertNotShown(out, "used a key");
    }

    @Test
    void hittingThePunchStandRerollsWhileRerollsRemain() throws Exception {
        boot("diamond");
        run("join Steve", "magiccrates key give diamond Steve 1", "use Steve");
        // The punch stand only exists after the 17-tick setup, so its id is read from that output.
        int punch = punchId(run("wait 17"));
        run(TO_REVEAL);
        // A hit on the punch stand after the reveal removes the shown reward, swaps the bars and
        // restarts the idle phase.
        List<String> out = run("entity Steve " + punch + " attack", "wait 1");
        assertInOrder(out, "PacketPlayOutEntityDestroy", "Steve: [bossbar] hide Sneak to claim your reward",
                "Steve: [bossbar] show Opening crate...", "console: Unknown command: say idle Steve");
        out = run("wait 30");
        // The reroll repeats the timing: 20 idle ticks plus 10 more bring the new item within 30
        // ticks.
        assertShown(out, "Steve: [sound] block.chest.open", "type=item", "item=3xDIAMOND");
        out = run("wait 50");
        assertShown(out, "Steve: [bossbar] show Sneak to claim your reward");
        // The one reroll is spent, so no reroll bar comes back, and a later hit changes nothing.
        assertNotShown(out, "reroll");
        assertNotShown(run("entity Steve " + punch + " attack", "wait 20"), "Opening crate", "say idle");
        assertShown(run("sneak Steve", "wait 17"), "Steve: You won diamonds");
    }

    @Test
    void sneakingClaimsTheRewardAndRestoresThePlayer() throws Exception {
        boot("diamond");
        run("join Steve", "magiccrates key give diamond Steve 1", "use Steve", TO_REVEAL);
        // After a sneak the title shows at once, but the player is not moved back for 16 ticks.
        List<String> out = run("sneak Steve", "wait 16");
        assertShown(out, "Steve: [title] See you soon | ");
        assertNotShown(out, "[teleport]", "won");
        out = run("wait 1");
        // Tick 17 undoes the scene in order: bar, camera, chest, position, game mode. Only then is
        // the reward given, announced and its command run before the reward window opens.
        assertInOrder(out, "Steve: [bossbar] hide Sneak to claim your reward", "PacketPlayOutCamera", "Steve: [block] 10 64 10 AIR",
                "Steve: [teleport] world 0.50 64.00 0.50", "Steve: [gamemode] SURVIVAL", "Steve: You won diamonds",
                "console: Steve won diamonds", "console: Unknown command: say diamonds Steve", "Steve: [open] Your reward",
                "Steve: Unknown command: say left");
        assertShown(run("look Steve"), "Steve: [look 13] DIAMOND x3");
        // Clicking window slot 13 picks up the diamonds. Clicking slot 27, the first player slot
        // under this window, puts them in inventory slot 9. The pumpkin is gone by then.
        out = run("click Steve 13", "click Steve 27", "inv Steve");
        assertShown(out, "Steve: [inv 9] DIAMOND x3");
        assertNotShown(out, "CARVED_PUMPKIN");
    }

    @Test
    void itemlessRewardIsGivenWhenItsPreviewIsClickedOrTheWindowClosed() throws Exception {
        boot("coins");
        run("join Steve", "magiccrates key give coins Steve 2", "use Steve", TO_REVEAL);
        List<String> out = run("sneak Steve", "wait 17", "look Steve");
        // An itemless reward is not given when the window opens. Its preview GOLD_INGOT only
        // stands for it in slot 13.
        assertShown(out, "Steve: [open] Your coins", "Steve: [look 13] GOLD_INGOT x1", "Steve: Unknown command: say left");
        assertNotShown(out, "You won money");
        // Clicking the preview closes the window and runs the money command, and no ingot reaches
        // the inventory.
        out = run("click Steve 13", "wait 1", "inv Steve");
        assertInOrder(out, "Steve: [close] Your coins", "Steve: You won money", "console: Unknown command: eco give Steve 100");
        assertNotShown(out, "GOLD_INGOT");
        // The second key checks the other path: closing the window also gives the reward.
        run("use Steve", TO_REVEAL, "sneak Steve", "wait 17");
        assertInOrder(run("close Steve", "wait 1"), "Steve: [close] Your coins", "Steve: You won money");
    }

    @Test
    void itemlessRewardIsShownInTheFirstOfSeveralDisplaySlots() throws Exception {
        crateFolder().mkdirs();
        Files.writeString(crateFolder().toPath().resolve("coins.yml"), new String(ServerTest.class.getResourceAsStream("/crates/coins.yml")
                .readAllBytes(), StandardCharsets.UTF_8).replace("[13]", "[11, 15]"));
        boot();
        run("join Steve", "magiccrates key give coins Steve 1", "use Steve", TO_REVEAL);
        assertShown(run("sneak Steve", "wait 17", "look Steve"), "Steve: [look 11] GOLD_INGOT x1");
        assertInOrder(run("close Steve", "wait 1"), "Steve: [close] Your coins", "Steve: You won money");
    }

    @Test
    void quittingAfterTheRevealGivesTheReward() throws Exception {
        boot("diamond");
        run("join Steve", "join Alex", "magiccrates key give diamond Steve 1", "use Steve", TO_REVEAL);
        // Quitting after the reveal restores the player and gives the reward, announced to others.
        // The "say left" command of the reward window does not run.
        List<String> out = run("quit Steve");
        assertInOrder(out, "Steve: [teleport] world 0.50 64.00 0.50", "Steve: [gamemode] SURVIVAL", "Steve: You won diamonds",
                "Alex: Steve won diamonds", "console: Unknown command: say diamonds Steve");
        assertNotShown(out, "say left");
    }

    @Test
    void quittingBeforeTheRevealGivesTheKeyBack() throws Exception {
        boot("diamond");
        run("join Steve", "hold Steve DIRT", "magiccrates key give diamond Steve 2", "Steve: /magiccrates open diamond", "wait 30");
        // The player object is taken before the quit so its inventory can still be read
        // afterwards.
        StandInPlayer steve = (StandInPlayer) server.getPlayerExact("Steve");
        List<String> out = run("quit Steve");
        assertShown(out, "Steve: [teleport] world 0.50 64.00 0.50", "Steve: [gamemode] SURVIVAL");
        assertNotShown(out, "won diamonds");
        // After a quit in the idle phase the key is back: slot 1 has x2 again and the dirt stays
        // in slot 0.
        assertEquals("DIRT x1 / " + String.format(KEY, 2), describe(steve, 0) + " / " + describe(steve, 1));
    }

    /** Before the setup no location, game mode or stands are stored, so the instant exit skips restoring them. */
    @Test
    void quittingBeforeTheSceneIsSetUpGivesTheKeyBack() throws Exception {
        boot("diamond");
        // Tick 5 is before the tick 17 setup.
        run("join Steve", "magiccrates key give diamond Steve 1", "use Steve", "wait 5");
        StandInPlayer steve = (StandInPlayer) server.getPlayerExact("Steve");
        assertNotShown(run("quit Steve"), "Exception");
        assertEquals(String.format(KEY, 1), describe(steve, 0));
    }

    @Test
    void instantExitBeforeTheSceneIsSetUpCancelsTheSetUp() throws Exception {
        boot("diamond");
        run("join Steve", "magiccrates key give diamond Steve 1", "use Steve", "wait 5");
        StandInPlayer steve = (StandInPlayer) server.getPlayerExact("Steve");
        // Through the plug-in's own classes, which its class loader defines apart from the tests'.
        Object plugin = server.getPluginManager().getPlugin("MagicCrates");
        Object manager = plugin.getClass().getMethod("getManager").invoke(plugin);
        Object data = manager.getClass().getMethod("getPlayerData", Player.class).invoke(manager, steve);
        // Passing true asks for the instant exit. Within the next 20 ticks the scheduled setup
        // neither teleports nor changes the game mode, and the key is returned.
        data.getClass().getMethod("exitCrate", boolean.class).invoke(data, true);
        assertNotShown(run("wait 20"), "[teleport]", "[gamemode]");
        assertEquals(String.format(KEY, 1), describe(steve, 0));
    }

    @Test
    void rewardItemsBeyondTheDisplaySlotsSkipNullsAndDropWhatDoesNotFit() throws Exception {
        crateFolder().mkdirs();
        Files.writeString(crateFolder().toPath().resolve("diamond.yml"), new String(ServerTest.class.getResourceAsStream("/crates/diamond.yml")
                .readAllBytes(), StandardCharsets.UTF_8).replace("[13]", "[11, 15]").replace("amount: 3}]", "amount: 3}, "
                + "{==: org.bukkit.inventory.ItemStack, type: EMERALD}, null, {==: org.bukkit.inventory.ItemStack, type: APPLE}]"));
        boot();
        run("join Steve", "magiccrates key give diamond Steve 2");
        StandInPlayer steve = (StandInPlayer) server.getPlayerExact("Steve");
        // Slots 1 to 35 are filled with stone, and slot 0 holds the key left after the use, so no
        // item fits in the inventory.
        for (int slot = 1; slot < 36; slot++) steve.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        run("use Steve", TO_REVEAL);
        List<String> out = run("sneak Steve", "wait 17", "look Steve");
        // Diamonds and emerald take the two display slots and the null is skipped. The apple has
        // no slot and shows up printed as a bare ItemStack.
        assertShown(out, "Steve: [look 11] DIAMOND x3", "Steve: [look 15] EMERALD x1", "(ItemStack{APPLE x 1})");
        assertNotShown(out, "Exception");
    }

    @Test
    void sceneTeleportsWhileOtherTeleportsAreCancelled() throws Exception {
        boot("diamond");
        run("join Steve", "magiccrates key give diamond Steve 1", "use Steve", "wait 5");
        // During the wait before the setup, an outside teleport is cancelled.
        assertNotShown(run("tp Steve world 0 70 0"), "[teleport]");
        // 5 plus 12 ticks reach the setup, and the scene's own teleport goes through.
        assertShown(run("wait 12"), "Steve" + SCENE);
        // During the scene, outside teleports, game mode changes, commands and chat are all
        // blocked.
        List<String> out = run("tp Steve world 0 70 0", "gamemode Steve CREATIVE", "Steve: /say hi", "Steve: hello");
        assertNotShown(out, "[teleport]", "[gamemode]", "Unknown command: say hi", "hello");
    }

    @Test
    void secondPlayerOpensAfterTheFirstFinished() throws Exception {
        boot("diamond");
        // "all" gives a key to every online player.
        run("join Steve", "join Alex", "magiccrates key give diamond all", "use Steve", TO_REVEAL, "sneak Steve", "wait 17", "close Steve");
        // Once the first player has closed the reward window, the crate can be opened by the
        // second.
        assertShown(run("use Alex", "wait 17"), "Alex: [MagicCrates] You used a key of Diamond.", "Alex" + SCENE);
        assertShown(run(TO_REVEAL), "Alex: [bossbar] show Sneak to claim your reward");
        assertShown(run("sneak Alex", "wait 17"), "Alex: You won diamonds", "Alex: [open] Your reward");
    }

    private static String describe(StandInPlayer player, int slot) {
        return StandInConsole.describe(player.getInventory().getItem(slot));
    }

    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * The punch stand is the one spawned at 10.5 64 7.5, one block ahead of the camera stand.
     */
    private static int punchId(List<String> out) {
        Pattern punch = Pattern.compile("SpawnEntity id=(\\d+) type=armor_stand x=10.5 y=64.0 z=7.5");
        for (String line : out) {
            Matcher m = punch.matcher(line);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        // fail throws, so the return value is only there for the compiler.
        return fail("No punch stand in:\n" + String.join("\n", out));
    }

    /** Each text appears, in a later line than the one before it. */
    static void assertInOrder(List<String> out, String... texts) {
        // Each search starts on the line after the previous match. For example, with texts A and
        // B, B found only on A's own line or before it fails.
        int from = 0;
        for (String text : texts) {
            int at = from;
            while (at < out.size() && !out.get(at).contains(text)) at++;
            assertTrue(at < out.size(), "'" + text + "' not after line " + from + " in:\n" + String.join("\n", out));
            from = at + 1;
        }
    }
}
