/*
 * Checks the megbox crate, whose model is placed at 20 64 20, against both ModelEngine 3 and
 * ModelEngine 4. Each test starts with bootWith. It boots the server with the chosen plug-in and
 * joins the players. It waits until the model has spawned and returns the stand's entity id. The
 * tests then aim key uses, hits and admin breaks at that stand. They check the per-player scene
 * model, its animation order, and the placed location that is saved to megbox.yml.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ModelEngine 3 and 4: the meg: true crate megbox (model crate_chest, placed at 20 64 20; its
 * open animation has in 2, out 3, speed 2, loop). One player name per boot: the boots of this class share one JVM.
 */
class ModelEngineTest extends ServerTest {
    /**
     * Group 1 captures the entity id after "#". For example, a line ending "(ARMOR_STAND #42)"
     * yields "42", which is then used in "entity <player> <id> …" lines.
     */
    private static final Pattern SPAWNED = Pattern.compile("\\[model] crate_chest spawned at world 20.0 64.0 20.0 \\(ARMOR_STAND #(\\d+)\\)");

    /** Boots, joins the players and returns the id of the placed crate's stand, which gets its model once ModelEngine has registered its models (tick 20). */
    private String bootWith(String plugin, String... players) throws Exception {
        bootServer("v1_20_R2", plugin, "megbox");
        for (String player : players) run("join " + player);
        // 22 ticks are enough to pass tick 20, when the models get registered and the stand is
        // spawned.
        List<String> out = run("wait 22");
        // The placed crate's block stays air, because the model stands in its place.
        assertShown(out, "[block] world 20 64 20 AIR");
        // orElseThrow fails the boot when no spawn line matched, so the tests never run against a
        // missing id.
        return out.stream().map(SPAWNED::matcher).filter(Matcher::find).findFirst().orElseThrow().group(1);
    }

    @ParameterizedTest
    @ValueSource(strings = {"ModelEngine3", "ModelEngine4"})
    void keyOnThePlacedModelOpensASceneWithTheModelForThePlayerAlone(String plugin) throws Exception {
        // Index 11 is the version digit: "ModelEngine3".charAt(11) is '3', which gives "Ann3" and
        // "Bob3". This keeps the names apart across boots in the shared JVM.
        String ann = "Ann" + plugin.charAt(11), bob = "Bob" + plugin.charAt(11);
        String stand = bootWith(plugin, ann, bob);
        run("magiccrates key give megbox " + ann + " 1");
        // 17 ticks is the scene setup. After it the model shows at the scene's crate point 10.5 64
        // 10.5, not at the placed crate.
        List<String> out = run("entity " + ann + " " + stand + " interact", "wait 17");
        assertShown(out, ann + ": [MagicCrates] You used a key of MEG Box.", ann + ": [model] crate_chest shown at world 10.5 64.0 10.5",
                ann + ": [animation] crate_chest idle play (in 1.0, out 1.0, speed 1.0)");
        // The model and its animations are sent only to the opener, so the second player gets
        // neither.
        assertNotShown(out, bob + ": [model]", bob + ": [animation]");
        // 20 ticks later the open animation starts with the crate's in 2, out 3 and speed 2, and
        // it is set to loop.
        assertShown(run("wait 20"), ann + ": [animation] crate_chest open play (in 2.0, out 3.0, speed 2.0)",
                ann + ": [animation] crate_chest open loop mode LOOP");
        // idle plays once (40 ticks), the looping open goes on until the scene ends.
        out = run("wait 20");
        // The finish animation starts right after idle ends, while the looping open keeps going.
        assertShown(out, ann + ": [animation] crate_chest idle ended", ann + ": [animation] crate_chest finish play");
        assertNotShown(out, "open ended");
        // Sneaking ends the scene. Both running animations stop, the model is removed and the
        // reward window opens.
        assertShown(run("sneak " + ann, "wait 20"), ann + ": [animation] crate_chest open stopped", ann + ": [animation] crate_chest finish stopped",
                ann + ": [model] crate_chest removed", ann + ": [open] Your reward");
    }

    @ParameterizedTest
    @ValueSource(strings = {"ModelEngine3", "ModelEngine4"})
    void placedModelPreviewsOnHitAndAnAdminPlacesAndRemovesIt(String plugin) throws Exception {
        String cy = "Cy" + plugin.charAt(11), dan = "Dan" + plugin.charAt(11);
        // Each entry is passed to "join" as is, so "Dan3 op" joins Dan3 as an operator.
        String stand = bootWith(plugin, cy, dan + " op");
        // A hit on the stand by a plain player opens the reward preview instead of breaking the
        // crate.
        assertShown(run("entity " + cy + " " + stand + " attack"), cy + ": [open] Reward Preview");
        // The editor clicks take the tagged crate item, as in PhysicalCrateTest, and placing it at
        // 5 64 5 creates a second location.
        List<String> out = run(dan + ": /magiccrates editor", "click " + dan + " 0", "click " + dan + " 8", "close " + dan, "place " + dan + " 5 64 5");
        // The block 5 64 5 becomes the model at its centre, 5.5 64.0 5.5.
        assertShown(out, "[model] crate_chest spawned at world 5.5 64.0 5.5", "[block] world 5 64 5 AIR", dan + ": [MagicCrates] You have placed a MEG Box.");
        // An admin in creative who hits the first stand breaks that crate. This removes its model
        // and its entity.
        out = run("gamemode " + dan + " CREATIVE", "entity " + dan + " " + stand + " attack");
        assertShown(out, dan + ": [MagicCrates] You have broken a MEG Box.", "[model] crate_chest removed (ARMOR_STAND #" + stand + ")", "[entity] removed " + stand);
        // The saved file keeps the new location and has dropped the broken one.
        String saved = Files.readString(crateFolder().toPath().resolve("megbox.yml"));
        assertTrue(saved.contains("world;5.5;64.0;5.5"));
        assertFalse(saved.contains("world;20.0;64.0;20.0"));
    }

    /** ModelEngine 4 is checked in EditorCrateTest; 3 lists and finds its models through other members. */
    @Test
    void editorChecksModelAndAnimationIdsAgainstModelEngine3() throws Exception {
        bootWith("ModelEngine3", "Eve op");
        // Editor slots 0 then 7 ask for a model id in chat. The unknown "chest" is refused with
        // the list of registered models.
        assertShown(run("Eve: /magiccrates editor", "click Eve 0", "click Eve 7", "Eve: chest"), "Model not found.", "Models: crate_chest");
        // After one tick the crate window shows the accepted model id.
        assertShown(run("Eve: crate_chest", "wait 1", "look Eve"), "[open] Crate", "Model: crate_chest");
        run("click Eve 15");
        // The animation id "dance" is checked against the chosen model's animations and refused.
        assertShown(run("click Eve 0", "click Eve 1", "Eve: dance"), "Animation not found in the model.");
        // "finish" is accepted, and the lore lists the model's animation ids starting with idle.
        assertShown(run("Eve: finish", "wait 1", "look Eve"), "Model animation: finish\"", "lore=[Id: idle");
    }
}
