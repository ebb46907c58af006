/*
 * Checks the refusals a crate makes before it opens. Each test boots a server with the named crate
 * files, drives it through text commands passed to run(), and matches the output lines. Most cases
 * try both ways in: using a held key ("use") and the open command. They then wait 20 ticks and
 * confirm that the key is still in slot 0 and no title or teleport line appeared, since either
 * line would mean a scene started. The world case writes config.yml before a reload, so the write
 * must come first.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The checks made before a crate opens. */
class CrateChecksTest extends ServerTest {
    @Test
    void disabledCrateKeepsTheKey() throws Exception {
        boot("closed");
        run("join Steve", "magiccrates key give closed Steve 1");
        // The crate "closed" is expected to be refused as unavailable. The key must survive this,
        // which the inventory check after the wait confirms.
        assertShown(run("use Steve"), "Steve: [MagicCrates] This crate is not available right now.");
        assertShown(run("Steve: /magiccrates open closed"), "Steve: [MagicCrates] This crate is not available right now.");
        List<String> out = run("wait 20", "inv Steve");
        assertShown(out, "Steve: [inv 0] TRIPWIRE_HOOK x1 tags={magic_crate_key=closed}");
        assertNotShown(out, "[title]", "[teleport]");
    }

    @Test
    void blackListedWorldRefusesKeys() throws Exception {
        boot("diamond");
        Path config = root.resolve("plugins/MagicCrates/config.yml");
        // String.replace changes every match, not just the first. So this turns on the world check
        // and puts "world", the world these tests teleport in, in the list in place of
        // "test_world"; any other "enabled: false" line in the file flips as well.
        Files.writeString(config, Files.readString(config).replace("enabled: false", "enabled: true").replace("- test_world", "- world"));
        // The reload is what makes the edited config.yml take effect, since the file was changed
        // after boot.
        run("join Steve", "join Op op", "Op: /magiccrates reload", "magiccrates key give diamond Steve 1");
        String refused = "Steve: [MagicCrates] You cant open a crate in this world!";
        assertShown(run("use Steve"), refused);
        assertShown(run("Steve: /magiccrates open diamond"), refused);
        // An admin opening a crate for Steve hits the same world check. The refusal is sent to
        // Steve, the target, not to Op.
        assertShown(run("Op: /magiccrates open diamond Steve"), refused);
        List<String> out = run("wait 20", "inv Steve");
        assertShown(out, "Steve: [inv 0] TRIPWIRE_HOOK x1 \"Diamond Key\"");
        assertNotShown(out, "[title]", "[teleport]");
    }

    @Test
    void unknownCratesAreRefused() throws Exception {
        boot("diamond");
        run("join Steve", "join Op op", "magiccrates key give diamond Steve 1");
        assertShown(run("Steve: /magiccrates open nope"), "Steve: [MagicCrates] Crate not found.");
        assertShown(run("Steve: /magiccrates open"), "Steve: [MagicCrates] Usage: /magiccrates open <crateId> [playerName]");
        assertShown(run("Op: /magiccrates open nope Steve"), "Op: [MagicCrates] Crate not found.");
        // Deleting diamond.yml and reloading leaves Steve holding a key for a crate that is no
        // longer loaded.
        Files.delete(crateFolder().toPath().resolve("diamond.yml"));
        run("Op: /magiccrates reload");
        List<String> out = run("use Steve", "wait 20", "inv Steve");
        assertShown(out, "Steve: [inv 0] TRIPWIRE_HOOK x1 \"Diamond Key\"");
        // Using that orphaned key must do nothing at all, not even print a MagicCrates message.
        assertNotShown(out, "[MagicCrates]", "[title]", "[teleport]");
    }

    @Test
    void keyDoesNothingWhileAlreadyInACrate() throws Exception {
        boot("diamond");
        // Two keys are given and one is used. After 5 ticks Steve is inside a crate scene with one
        // key left, and both later tries must leave that key in place.
        run("join Steve", "magiccrates key give diamond Steve 2", "use Steve", "wait 5");
        List<String> out = run("use Steve", "Steve: /magiccrates open diamond", "inv Steve");
        assertShown(out, "Steve: [inv 0] TRIPWIRE_HOOK x1 \"Diamond Key\"");
        assertNotShown(out, "used a key", "[title]");
    }

    @Test
    void crateWithoutLocationsIsOnlyLogged() throws Exception {
        // The crate "nowhere" is expected to have no locations. Using its key only writes the log
        // line and starts none of the scene effects checked below.
        boot("nowhere");
        run("join Steve", "magiccrates key give nowhere Steve 1");
        List<String> out = run("use Steve", "wait 20");
        assertShown(out, "Crate nowhere has no locations!");
        assertNotShown(out, "[title]", "[teleport]", "[gamemode]", "[bossbar]");
    }
}
