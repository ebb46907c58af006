/*
 * Plays a whole crate opening on the test server for each listed version: an op takes the crate
 * item from the editor, places it, gets a gold key and opens the crate. Entity ids read from the
 * spawn lines are reused by later checks, interact events are counted, a punch rerolls the reward
 * and a sneak must end the scene.
 */
package com.eldalin.magiccrates;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.fail;

class VersionsTest extends ServerTest {
    @ParameterizedTest
    @ValueSource(strings = {"v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2", "v1_19_R1", "v1_19_R2", "v1_19_R3", "v1_20_R1", "v1_20_R2"})
    void playsTheWholeCrateScene(String version) throws Exception {
        bootServer(version, "", "gold");
        // The plug-in keeps players and controllers in static maps by UUID, and all nine boots share one JVM: one player per version.
        String p = "Steve" + version.replaceAll("\\D", "");
        // Crate item from the editor's give button (setCrateItem); placing it registers a crate (isCrateItem).
        List<String> out = run("join " + p + " op", p + ": /magiccrates editor", "click " + p + " 0", "click " + p + " 8", "close " + p, "inv " + p,
                "place " + p + " 5 64 5", "magiccrates key give gold " + p, "inv " + p, p + ": /magiccrates open gold", "wait 120");
        assertShown(out, "[inv 0] CHEST x1 \"Gold\" tags={magic_crate=gold}", "You have placed a Gold.",
                "[inv 0] TRIPWIRE_HOOK x1 \"Gold Key\" tags={magic_crate_key=gold}", "You used a key of Gold.", "[gamemode] SPECTATOR",
                "UPDATE_GAME_MODE [" + p + " CREATIVE latency=0", "PacketPlayOutGameStateChange reason=3 value=3.0",
                "PacketPlayOutBlockAction 10 64 10 block=AIR action=1 param=1", p + ": [bossbar] show Sneak to claim your reward");
        // Checked at the end, when the camera packet must point back to the player.
        String player = find(out, p + " joined with entity id (\\d+)");
        // The optional Living group takes either spawn packet name and leaves the id as group 1;
        // the two armor stands differ only in z, 6.5 for the camera against 7.5 for the punch
        // target.
        String camera = find(out, "PacketPlayOutSpawnEntity(?:Living)? id=(\\d+) type=armor_stand x=10.5 y=64.0 z=6.5");
        String punch = find(out, "PacketPlayOutSpawnEntity(?:Living)? id=(\\d+) type=armor_stand x=10.5 y=64.0 z=7.5");
        String item = find(out, "PacketPlayOutSpawnEntity id=(\\d+) type=item x=10.5 y=64.0 z=10.5");
        assertShown(out, "PacketPlayOutEntityMetadata id=" + camera + " invisible=true", "PacketPlayOutCamera id=" + camera,
                "PacketPlayOutEntityMetadata id=" + punch + " invisible=true", "PacketPlayOutEntityVelocity id=" + item + " motion=0.0,0.22,-0.45");
        // The reward is one of two, so either name matches; find fails the test if neither
        // appears.
        find(out, "PacketPlayOutEntityMetadata id=" + item + " name=(§bDiamonds nameVisible=true item=3xDIAMOND|§eMoney nameVisible=true item=GOLD_INGOT)");

        // A right click on an entity sends four use-entity packets: each click raises one INTERACT.
        Plugin plugin = server.getPluginManager().getPlugin("MagicCrates");
        // Looked up through the plug-in's class loader, because the same name loaded elsewhere is
        // a different class, and a listener for it would receive none of the plug-in's events.
        Class<? extends Event> interact = Class.forName("com.eldalin.magiccrates.events.UnknownEntityInteractEvent", true,
                plugin.getClass().getClassLoader()).asSubclass(Event.class);
        List<Event> interacts = new ArrayList<>();
        // MONITOR with ignoreCancelled false records every such event after all other handlers,
        // cancelled or not.
        server.getPluginManager().registerEvent(interact, new Listener() {}, EventPriority.MONITOR, (listener, event) -> interacts.add(event), plugin, false);
        // Eight packets make two clicks at four packets each, hence the count of 2 checked below.
        for (int packet = 0; packet < 8; packet++) run("entity " + p + " " + punch + " interact");
        run("wait 1");
        assertEquals(2, interacts.size());

        out = run("entity " + p + " " + punch + " attack", "wait 120");
        assertShown(out, "PacketPlayOutEntityDestroy ids=[" + item + "]", "[bossbar] hide Hit the reward to reroll (1 left)", "show Sneak to claim");
        // out now holds only this batch, so find yields the new item's id, which must differ from
        // the first reward's.
        String rerolled = find(out, "PacketPlayOutSpawnEntity id=(\\d+) type=item x=10.5 y=64.0 z=10.5");
        assertNotEquals(item, rerolled);

        out = run("sneak " + p, "wait 20");
        assertShown(out, "PacketPlayOutEntityDestroy ids=[" + camera + "]", "PacketPlayOutCamera id=" + player, "PacketPlayOutEntityDestroy ids=[" + punch + "]",
                "PacketPlayOutEntityDestroy ids=[" + rerolled + "]", "[gamemode] SURVIVAL", p + ": [open] Your reward");
    }

    /**
     * Returns group 1 of the first line, in list order, where the pattern matches anywhere in it;
     * each caller's pattern has exactly one capturing group.
     */
    private static String find(List<String> out, String regex) {
        Pattern pattern = Pattern.compile(regex);
        for (String line : out) {
            Matcher m = pattern.matcher(line);
            if (m.find()) return m.group(1);
        }
        // fail always throws; its generic return type only lets the call stand as the return
        // value.
        return fail("/" + regex + "/ not in:\n" + String.join("\n", out));
    }
}
