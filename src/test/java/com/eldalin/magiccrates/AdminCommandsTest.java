/*
 * Integration tests for the admin subcommands of /magiccrates, run through ServerTest's scripted
 * server. Each test boots the server with crate files, sends script lines such as "tp", "hold",
 * "join", "wait" and player commands written as "Steve: /...", and checks the returned output
 * lines by substring with assertShown, assertNotShown or an exact count. The tests cover the
 * success replies, the replies for unknown locations, rewards and crates, the missing-argument
 * usage texts, the permission refusal and the effect of each change when a crate is played,
 * previewed or opened.
 */
package com.eldalin.magiccrates;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AdminCommandsTest extends ServerTest {
    /**
     * These are the eleven subcommands that take a crate id. lines() builds one command per entry
     * and the permission test compares reply counts with COMMANDS.length, so adding an entry here
     * raises both expected counts.
     */
    private static final String[] COMMANDS = {"addlocation", "removelocation", "defaultlocation", "setrewardlocation",
            "removereward", "setrewarditem", "setkeyitem", "enable", "disable", "previewreward", "save"};

    // The plug-in keeps players' crate state in a static map, which outlives a stop in this JVM: players
    // leave first, so none is still inside a crate when the next test boots.
    @AfterEach
    void leave() {
        // Nothing is done when no server was booted or it has stopped. The online players are
        // copied to an array first, so quitting them does not change the collection being
        // iterated.
        if (server == null || !server.isRunning()) return;
        for (Player player : server.getOnlinePlayers().toArray(new Player[0])) server.console("quit " + player.getName());
    }

    private List<String> admin(String... lines) throws Exception {
        // Every admin test starts from the crates "gold" and "plain" with Steve joined as an
        // operator; admin() with no lines only prepares this setup.
        boot("gold", "plain");
        run("join Steve op");
        return run(lines);
    }

    private static long count(List<String> out, String text) {
        // Counts the lines that contain the text, not the occurrences, which is how a reply is
        // checked to appear an exact number of times.
        return out.stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void addLocationPutsCrateAndPlayerPointsAtThePlayer() throws Exception {
        // The crate spot is stored at 20.5 64 20.5, and the chest is expected on block 20 64 20,
        // the block holding that point.
        List<String> out = admin("tp Steve world 20.5 64 20.5 90 0", "Steve: /magiccrates addlocation gold main crate",
                "tp Steve world 20.5 64 16.5 0 0", "Steve: /magiccrates addlocation gold main PLAYER",
                "Steve: /magiccrates play gold", "wait 20");
        assertShown(out, "Location main (crate) set.", "Location main (PLAYER) set.",
                "[teleport] world 20.50 64.00 15.50", "[block] 20 64 20 CHEST");
    }

    @Test
    void removeLocationLeavesTheCrateWithoutLocations() throws Exception {
        // The second removal finds nothing, and re-enabling after the disable fails because gold
        // has no location left.
        List<String> out = admin("Steve: /magiccrates removelocation gold main", "Steve: /magiccrates removelocation gold main",
                "Steve: /magiccrates disable gold", "Steve: /magiccrates enable gold");
        assertShown(out, "Location main removed.", "Location not found.", "Crate Gold needs a key item, a reward and a location");
    }

    @Test
    void defaultLocationChoosesWhereTheCrateOpens() throws Exception {
        // "nowhere" checks the unknown-location reply, and the negative check confirms that play
        // used side and placed no block at 10 64 10.
        List<String> out = admin("tp Steve world 30.5 70 30.5", "Steve: /magiccrates addlocation gold side crate",
                "Steve: /magiccrates addlocation gold side player", "Steve: /magiccrates setrewardlocation gold side",
                "Steve: /magiccrates defaultlocation gold nowhere", "Steve: /magiccrates defaultlocation gold side",
                "Steve: /magiccrates play gold", "wait 20");
        assertShown(out, "Location not found.", "Default location set to side.", "[block] 30 70 30 CHEST");
        assertNotShown(out, "[block] 10 64 10");
    }

    @Test
    void setRewardLocationCompletesALocation() throws Exception {
        List<String> out = admin("tp Steve world 30.5 64 30.5", "Steve: /magiccrates addlocation gold side crate",
                "Steve: /magiccrates addlocation gold side player", "Steve: /magiccrates defaultlocation gold side",
                "Steve: /magiccrates play gold");
        // The first play fails because side has no reward location yet; the next batch sets it
        // from a new position.
        assertShown(out, "Crate gold has no reward location!");
        out = run("tp Steve world 30.5 66 34.5", "Steve: /magiccrates setrewardlocation gold nowhere",
                "Steve: /magiccrates setrewardlocation gold side", "Steve: /magiccrates play gold", "wait 60");
        assertShown(out, "Location not found.", "Reward location of Gold set.", "[block] 30 64 30 CHEST", "motion=0.0,0.22,0.45");
        assertNotShown(out, "has no reward location");
    }

    @Test
    void setRewardItemCreatesTheRewardAndAddsItemsAndPreview() throws Exception {
        List<String> out = admin("hold Steve COAL 5", "Steve: /magiccrates setrewarditem plain coal item",
                "hold Steve IRON_INGOT", "Steve: /magiccrates setrewarditem plain coal item",
                "Steve: /magiccrates preview plain", "look Steve", "close Steve",
                "hold Steve EMERALD", "Steve: /magiccrates setrewarditem plain coal preview",
                "Steve: /magiccrates preview plain", "look Steve");
        // An exact count of one shows that adding a second item to the existing reward coal does
        // not report the reward as created again.
        assertEquals(1, count(out, "Reward coal added to Plain."), String.join("\n", out));
        // Slot 13 of the preview shows DIAMOND before a preview item is set and EMERALD
        // afterwards.
        assertShown(out, "Item added to reward coal of Plain.", "[look 13] DIAMOND x1 \"coal\" lore=[ | Probability: 25.0%]",
                "Preview of reward coal of Plain set.", "[look 13] EMERALD x1 \"coal\"");
        out = run("close Steve", "tp Steve world 10.5 64 10.5", "Steve: /magiccrates addlocation plain main crate",
                "Steve: /magiccrates addlocation plain main player", "Steve: /magiccrates setrewardlocation plain main",
                "Steve: /magiccrates defaultlocation plain main", "hold Steve AIR",
                "Steve: /magiccrates play plain", "wait 100", "sneak Steve", "wait 40", "look Steve", "inv Steve");
        assertShown(out, "[open] Your reward", "[look 13] COAL x5", "] IRON_INGOT x1");
    }

    @Test
    void removeRewardDropsItFromThePreview() throws Exception {
        List<String> out = admin("Steve: /magiccrates removereward gold money", "Steve: /magiccrates removereward gold money",
                "Steve: /magiccrates preview gold", "look Steve");
        // Removing the same reward twice gives "Reward not found."; with no "Next page" arrow the
        // remaining preview fits on one page.
        assertShown(out, "Reward money removed from Gold.", "Reward not found.", "[look 13] DIAMOND x3");
        assertNotShown(out, "Next page");
    }

    @Test
    void setKeyItemMakesTheHeldItemAWorkingKey() throws Exception {
        List<String> out = admin("hold Steve BONE", "Steve: /magiccrates setkeyitem gold", "hold Steve AIR",
                "Steve: /magiccrates key give gold Steve", "inv Steve", "Steve: /magiccrates open gold");
        // The given key must carry the tag magic_crate_key=gold, and opening with it must consume
        // it as a key of Gold.
        assertShown(out, "Key item of Gold set.", "BONE x1 tags={magic_crate_key=gold}", "You used a key of Gold");
    }

    @Test
    void enableChecksKeyRewardsAndLocationsThenLetsKeysOpen() throws Exception {
        admin();
        // bare.yml is copied from plain.yml before the reload in the next run, so bare is loaded
        // as a second crate with plain's settings.
        Files.copy(new File(crateFolder(), "plain.yml").toPath(), new File(crateFolder(), "bare.yml").toPath());
        String error = "Crate Plain needs a key item, a reward and a location before it can be enabled.";
        // Each attempt lacks exactly one thing: the key, a default location, any location, any reward.
        List<String> out = run("Steve: /magiccrates reload", "hold Steve STICK",
                "Steve: /magiccrates setrewarditem plain gems item", "Steve: /magiccrates addlocation plain main crate",
                "Steve: /magiccrates defaultlocation plain main", "Steve: /magiccrates enable plain",
                "Steve: /magiccrates setkeyitem bare", "Steve: /magiccrates setrewarditem bare gems item",
                "Steve: /magiccrates addlocation bare main crate", "Steve: /magiccrates enable bare",
                "Steve: /magiccrates setkeyitem plain", "Steve: /magiccrates removelocation plain main", "Steve: /magiccrates enable plain",
                "Steve: /magiccrates addlocation plain main crate", "Steve: /magiccrates defaultlocation plain main",
                "Steve: /magiccrates removereward plain gems", "Steve: /magiccrates enable plain");
        // Exactly four refusals are expected, one for each enable attempt in the batch above.
        assertEquals(4, count(out, error), String.join("\n", out));
        // With the reward restored, an open before enabling is refused, the first enable succeeds,
        // the second reports it is already enabled, and the final open uses the key.
        out = run("Steve: /magiccrates setrewarditem plain gems item", "hold Steve AIR", "Steve: /magiccrates key give plain Steve",
                "Steve: /magiccrates open plain", "Steve: /magiccrates enable plain", "Steve: /magiccrates enable plain",
                "Steve: /magiccrates open plain");
        assertShown(out, "This crate is not available right now.", "Crate Plain enabled.", "Crate Plain is already enabled.",
                "You used a key of Plain");
        assertNotShown(out, error);
    }

    @Test
    void disableStopsKeysFromOpeningTheCrate() throws Exception {
        // Disabling twice gives the already-disabled reply, and a key given afterwards cannot open
        // the crate.
        List<String> out = admin("Steve: /magiccrates disable gold", "Steve: /magiccrates disable gold",
                "Steve: /magiccrates key give gold Steve", "Steve: /magiccrates open gold");
        assertShown(out, "Crate Gold disabled.", "This crate is already disabled.", "This crate is not available right now.");
        assertNotShown(out, "You used a key");
    }

    @Test
    void previewRewardShowsTheRewardInTheRewardWindow() throws Exception {
        // The unknown reward is refused first, then reward money is shown in the reward window
        // with GOLD_INGOT in slot 8.
        List<String> out = admin("Steve: /magiccrates previewreward gold nothing", "Steve: /magiccrates previewreward gold money", "look Steve");
        assertShown(out, "Reward not found.", "[open] Your reward", "[look 8] GOLD_INGOT x1", "Previewing reward money of Gold.");
    }

    @Test
    void consolePreviewOpensThePreviewForAPlayer() throws Exception {
        // From the console, preview needs a player name; the missing-argument, offline-player and
        // unknown-crate cases are checked before the working one.
        List<String> out = admin("magiccrates preview", "magiccrates preview gold Nobody", "magiccrates preview nope Steve",
                "magiccrates preview gold Steve", "look Steve");
        assertShown(out, "console: [MagicCrates] Usage: /magiccrates preview <crateId> <|playerName>",
                "console: [MagicCrates] That player is not online.", "console: [MagicCrates] Crate not found.",
                "Steve: [open] Gold rewards", "[look 13] DIAMOND x3 \"Diamonds\"", "[look 26] ARROW x1 \"Next page\"");
    }

    @Test
    void eachCommandShowsItsUsageWhenArgumentsAreMissing() throws Exception {
        // Each line is one argument short of what its subcommand needs.
        List<String> out = admin("Steve: /magiccrates addlocation gold main", "Steve: /magiccrates removelocation gold",
                "Steve: /magiccrates defaultlocation gold", "Steve: /magiccrates setrewardlocation gold",
                "Steve: /magiccrates removereward gold", "Steve: /magiccrates setrewarditem gold money",
                "Steve: /magiccrates setkeyitem", "Steve: /magiccrates enable", "Steve: /magiccrates disable",
                "Steve: /magiccrates previewreward gold", "Steve: /magiccrates save");
        assertShown(out, "Usage: /magiccrates addlocation <crateId> <locationId> <crate|player>",
                "Usage: /magiccrates removelocation <crateId> <locationId>", "Usage: /magiccrates defaultlocation <crateId> <locationId>",
                "Usage: /magiccrates setrewardlocation <crateId> <locationId>", "Usage: /magiccrates removereward <crateId> <rewardId>",
                "Usage: /magiccrates setrewarditem <crateId> <rewardId> <item|preview>", "Usage: /magiccrates setkeyitem <crateId>",
                "Usage: /magiccrates enable <crateId>", "Usage: /magiccrates disable <crateId>",
                "Usage: /magiccrates previewreward <crateId> <rewardId>", "Usage: /magiccrates save <crateId>");
    }

    @Test
    void nonAdminIsRefusedAndUnknownCratesAreReported() throws Exception {
        // Only gold is booted here, and Alex joins without op.
        boot("gold");
        run("join Alex", "hold Alex STICK");
        List<String> out = run(lines("Alex", "gold"));
        assertEquals(COMMANDS.length, count(out, "Alex: [MagicCrates] You don't have permission to do that."), String.join("\n", out));
        // The enable by operator Steve reports gold as already enabled, which shows that the
        // permission check was the only thing that stopped Alex.
        assertShown(run("join Steve op", "hold Steve STICK", "Steve: /magiccrates enable gold"), "Crate Gold is already enabled.");
        out = run(lines("Steve", "nope"));
        assertEquals(COMMANDS.length, count(out, "Steve: [MagicCrates] Crate not found."), String.join("\n", out));
    }

    private static String[] lines(String player, String crate) {
        String[] lines = new String[COMMANDS.length];
        // Each line carries the crate plus "main crate", so no subcommand is short of arguments
        // and the reply depends only on permission or on whether the crate exists.
        for (int i = 0; i < lines.length; i++) lines[i] = player + ": /magiccrates " + COMMANDS[i] + " " + crate + " main crate";
        return lines;
    }

    @Test
    void wrongTypesAndEmptyHandsAreRefused() throws Exception {
        // The setrewarditem and setkeyitem before the STICK is held give the two empty-hand
        // replies; "chest" and "thing" are refused as invalid types.
        List<String> out = admin("Steve: /magiccrates addlocation gold main chest",
                "Steve: /magiccrates setrewarditem gold money item",
                "Steve: /magiccrates setkeyitem gold", "hold Steve STICK", "Steve: /magiccrates setrewarditem gold money thing");
        assertShown(out, "Location type must be crate or player.", "Reward item type must be item or preview.");
        assertEquals(2, count(out, "You must hold an item in your hand."), String.join("\n", out));
    }
}
