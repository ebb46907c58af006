/*
 * Tests the ItemsAdder-backed crate iabox. A key on the placed entity plays the scene only for its
 * user, and an attack either previews the rewards or, for an admin in creative, breaks the crate.
 * The editor checks model ids against ItemsAdder, and placing the crate spawns its entity. Every
 * test starts in bootWith, which waits the two ticks needed and reads the stand id from the spawn
 * line for the entity commands.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ItemsAdder: the ia: true crate iabox (model demo:crate_chest, placed at 20 64 20) loads
 * after ItemsAdder's first load. One player name per boot: the boots of this class share one JVM.
 */
class ItemsAdderTest extends ServerTest {
    /**
     * The placed location as written in iabox.yml; used to check that breaking the crate removes
     * it.
     */
    private static final String PLACED = "world;20.0;64.0;20.0";
    /**
     * Matches the spawn line of the placed crate's entity. Group 1 is the armor stand id.
     */
    private static final Pattern SPAWNED = Pattern.compile("\\[entity] demo:crate_chest spawned at world 20.0 64.0 20.0 on ARMOR_STAND #(\\d+)");

    /** Boots, joins the players and returns the id of the placed crate's stand. */
    private String bootWith(String... players) throws Exception {
        bootServer("v1_20_R2", "ItemsAdder", "iabox");
        for (String player : players) run("join " + player);
        // ItemsAdder loads on tick 1 (then loadAll), the crate spawns its placed entity on tick 2.
        List<String> out = run("wait 2");
        // The placed spot must hold AIR, so the crate exists there only as the entity.
        assertShown(out, "[block] world 20 64 20 AIR");
        // orElseThrow fails the boot if no spawn line appeared within the two ticks.
        return out.stream().map(SPAWNED::matcher).filter(Matcher::find).findFirst().orElseThrow().group(1);
    }

    @Test
    void keyOnThePlacedEntityOpensASceneWithTheEntityForThePlayerAlone() throws Exception {
        String stand = bootWith("Ann", "Bob");
        run("magiccrates key give iabox Ann 1");
        // After 17 ticks Ann's own copy of the model stands at 10.5 64 10.5 and plays idle. Bob
        // must see neither the entity nor the animation.
        List<String> out = run("entity Ann " + stand + " interact", "wait 17");
        assertShown(out, "Ann: [MagicCrates] You used a key of IA Box.", "Ann: [entity] demo:crate_chest spawned at world 10.5 64.0 10.5",
                "Ann: [animation] demo:crate_chest idle play");
        assertNotShown(out, "Bob: [entity]", "Bob: [animation]");
        // The open and finish animations follow at 20-tick steps.
        assertShown(run("wait 20"), "Ann: [animation] demo:crate_chest open play");
        assertShown(run("wait 20"), "Ann: [animation] demo:crate_chest finish play");
        // Sneaking ends the scene. It stops the animation, removes Ann's entity and opens her
        // reward window.
        assertShown(run("sneak Ann", "wait 20"), "Ann: [animation] demo:crate_chest finish stopped", "Ann: [entity] demo:crate_chest removed",
                "Ann: [open] Your reward");
    }

    @Test
    void placedEntityPreviewsOnHitAndAnAdminInCreativeRemovesIt() throws Exception {
        String stand = bootWith("Cy", "Dan op");
        // A non-op hitting the entity only opens the reward preview.
        assertShown(run("entity Cy " + stand + " attack"), "Cy: [open] Reward Preview");
        List<String> out = run("gamemode Dan CREATIVE", "entity Dan " + stand + " attack");
        // An op in creative breaks it. The stand and the model entity are removed, and the
        // location is dropped from iabox.yml.
        assertShown(out, "Dan: [MagicCrates] You have broken a IA Box.", "[entity] removed " + stand, "[ItemsAdder] [entity] demo:crate_chest removed");
        assertFalse(Files.readString(crateFolder().toPath().resolve("iabox.yml")).contains(PLACED));
    }

    @Test
    void editorChecksTheModelAgainstItemsAdderAndThePlacedCrateSpawnsItsEntity() throws Exception {
        bootWith("Eve op");
        // An unknown model name is refused and the ItemsAdder models are listed.
        assertShown(run("Eve: /magiccrates editor", "click Eve 0", "click Eve 7", "Eve: chest"), "Model not found.", "Models: demo:crate_chest");
        assertShown(run("Eve: demo:crate_chest", "wait 1", "look Eve"), "[open] Crate", "Model: demo:crate_chest");
        // Slot 8 gives the crate item. Placing it at block 5 64 5 spawns the entity at the block
        // centre, 5.5 64.0 5.5, and stores that location.
        List<String> out = run("click Eve 8", "close Eve", "place Eve 5 64 5");
        assertShown(out, "[entity] demo:crate_chest spawned at world 5.5 64.0 5.5", "[block] world 5 64 5 AIR", "Eve: [MagicCrates] You have placed a IA Box.");
        assertTrue(Files.readString(crateFolder().toPath().resolve("iabox.yml")).contains("world;5.5;64.0;5.5"));
    }
}
