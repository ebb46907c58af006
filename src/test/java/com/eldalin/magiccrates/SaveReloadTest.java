/*
 * Checks that crates survive saving and loading. One test builds the plain crate in game, then
 * saves, reloads, enables and opens it. The other saves the full crate and compares every key and
 * leaf value with the resource file. After a restart it saves again and compares that with the
 * first save.
 */
package com.eldalin.magiccrates;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SaveReloadTest extends ServerTest {
    @Test
    void crateBuiltByCommandsIsSavedReloadedAndOpens() throws Exception {
        boot("plain");
        // Each point is taken from where the admin stands. The crate point faces yaw 180, the
        // player point and reward point face yaw 0, and each item is taken from the main hand.
        run("join Steve op",
                "tp Steve world 10.5 64 10.5 180 0", "Steve: /magiccrates addlocation plain main crate",
                "tp Steve world 10.5 64 7.5 0 0", "Steve: /magiccrates addlocation plain main player",
                "tp Steve world 10.5 65 8.5 0 0", "Steve: /magiccrates setrewardlocation plain main",
                "Steve: /magiccrates defaultlocation plain main",
                "hold Steve TRIPWIRE_HOOK", "Steve: /magiccrates setkeyitem plain",
                "hold Steve DIAMOND 3", "Steve: /magiccrates setrewarditem plain gems item",
                "hold Steve EMERALD", "Steve: /magiccrates setrewarditem plain gems preview", "hold Steve AIR");
        // The reload reads the saved file back and registers the one crate.
        assertShown(run("Steve: /magiccrates save plain", "Steve: /magiccrates reload"),
                "Crate plain saved.", "1 crates have been registered", "Configuration reloaded.");

        run("Steve: /magiccrates enable plain", "Steve: /magiccrates key give plain Steve");
        // Waiting 100 ticks covers the 17-tick setup and the reveal, so the sneak claims.
        List<String> open = run("Steve: /magiccrates open plain", "wait 100", "sneak Steve", "wait 40", "look Steve");
        // The preview EMERALD is used for the floating name tag, and the DIAMOND x3 is the reward
        // given.
        assertShown(open, "You used a key of Plain", "[block] 10 64 10 CHEST", "[teleport] world 10.50 64.00 6.50",
                "name=gems nameVisible=true item=EMERALD", "[open] Your reward", "[look 13] DIAMOND x3");
        assertShown(run("close Steve", "magiccrates preview plain Steve", "look Steve"),
                "[open] Plain rewards", "[look 13] EMERALD x1 \"gems\"");
    }

    @Test
    void savedFileHoldsEveryFieldTheLoaderReadsAcrossARestart() throws Exception {
        boot("full");
        assertShown(run("join Steve op", "Steve: /magiccrates save full"), "Crate full saved.");
        YamlConfiguration original;
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/crates/full.yml"), StandardCharsets.UTF_8)) {
            original = YamlConfiguration.loadConfiguration(in);
        }
        File file = new File(crateFolder(), "full.yml");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        // The first comparison checks the save against the resource. The second, after a restart,
        // checks a save of what was loaded against that save.
        assertSameFields(original, saved);

        assertShown(restart(), "1 crates have been registered");
        assertShown(run("join Steve op", "Steve: /magiccrates save full"), "Crate full saved.");
        assertSameFields(saved, YamlConfiguration.loadConfiguration(file));
    }

    private static void assertSameFields(YamlConfiguration expected, YamlConfiguration actual) {
        // getKeys(true) lists nested paths too, so missing or extra keys fail here. Sections are
        // skipped below, since their leaves are compared under their own full paths.
        assertEquals(expected.getKeys(true), actual.getKeys(true));
        for (String key : expected.getKeys(true)) {
            if (!(expected.get(key) instanceof ConfigurationSection)) assertEquals(expected.get(key), actual.get(key), key);
        }
    }
}
