/*
 * Places the vault crate as a block before each test, through the editor and the place command,
 * and checks that its centre is saved to vault.yml. The tests then use keys on it and away from
 * it, hit it for the preview, and break it as a creative admin.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A physical crate placed as a block, opened, previewed and broken. */
class PhysicalCrateTest extends ServerTest {
    /**
     * The block 20 64 20 is saved by its centre, 20.5.
     */
    private static final String SAVED = "world;20.5;64.0;20.5";

    /** The admin takes the tagged crate item from the editor (GIVE_CRATE) and places it at 20 64 20. */
    @BeforeEach
    void placeTheCrate() throws Exception {
        boot("vault");
        run("join Op op", "join Steve");
        assertShown(run("Op: /magiccrates editor", "click Op 0", "click Op 8", "close Op", "inv Op"),
                "Op: [inv 0] CHEST x1 \"Vault\" tags={magic_crate=vault}");
        assertShown(run("place Op 20 64 20"), "Op: [MagicCrates] You have placed a Vault.");
        assertTrue(Files.readString(crateFolder().toPath().resolve("vault.yml")).contains(SAVED));
    }

    @Test
    void keyOpensThePlacedCrate() {
        run("magiccrates key give vault Steve 1");
        List<String> out = run("use Steve 20 64 20", "wait 17");
        // The key opens the scene at the scene's points, not at the placed block.
        assertShown(out, "Steve: [MagicCrates] You used a key of Vault.", "Steve: [title] Opening...", "Steve: [teleport] world 10.50 64.00 6.50");
    }

    @Test
    void crateWithoutItsKeyAsksForIt() {
        // The same refusal comes with an empty hand and with a non-key item.
        String needKey = "Steve: [MagicCrates] You need a Vault Key to open the Vault.";
        assertShown(run("use Steve 20 64 20"), needKey);
        assertShown(run("hold Steve DIRT", "use Steve 20 64 20"), needKey);
    }

    @Test
    void physicalKeyAwayFromTheCrateIsRefused() {
        run("magiccrates key give vault Steve 1");
        // The physical crate's key is refused on another block. With no block target it does
        // nothing at all and the key stays.
        assertShown(run("use Steve 5 63 5"), "Steve: [MagicCrates] This key belongs to a physical crate, so you will have to go and look for it.");
        List<String> out = run("use Steve", "wait 20", "inv Steve");
        assertShown(out, "Steve: [inv 0] TRIPWIRE_HOOK x1 \"Vault Key\"");
        assertNotShown(out, "[MagicCrates]", "[title]");
    }

    @Test
    void hittingTheCrateOpensThePreview() {
        assertShown(run("hit Steve 20 64 20"), "Steve: [open] Reward Preview");
        assertShown(run("hit Op 20 64 20"), "Op: [open] Reward Preview");
        // An admin in creative gets no preview from a hit.
        assertNotShown(run("close Op", "gamemode Op CREATIVE", "hit Op 20 64 20"), "[open]");
    }

    @Test
    void adminInCreativeBreaksTheCrate() throws Exception {
        // A survival player's break leaves the block and the crate alone.
        assertNotShown(run("break Steve 20 64 20"), "[block]", "broken");
        List<String> out = run("gamemode Op CREATIVE", "break Op 20 64 20");
        assertShown(out, "Op: [MagicCrates] You have broken a Vault.", "[block] world 20 64 20 AIR");
        assertFalse(Files.readString(crateFolder().toPath().resolve("vault.yml")).contains(SAVED));
        run("magiccrates key give vault Steve 1");
        // Once the crate is broken, its location is dropped from the file and the key is refused
        // again as physical.
        assertShown(run("use Steve 20 64 20"), "This key belongs to a physical crate");
    }
}
