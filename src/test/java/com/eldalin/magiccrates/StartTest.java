/*
 * Boots the test server with the gold crate and checks its log: once with no prepared config, and
 * once with config.yml written beforehand from the bundled default but with the boss bar color
 * misspelled, where the plug-in must warn, still register the crate and enable without an error.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

class StartTest extends ServerTest {
    @Test
    void bootsAndRegistersCrates() throws Exception {
        List<String> out = boot("gold");
        assertShown(out, "Enabling MagicCrates", "1 crates have been registered");
    }

    @Test
    void misspelledBossBarColorFallsBackAndStillEnables() throws Exception {
        Path config = root.resolve("plugins/MagicCrates/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, new String(MagicCrates.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("bossbar-color: YELLOW", "bossbar-color: YELOW"));
        List<String> out = boot("gold");
        assertShown(out, "bossbar-color Not Valid!", "1 crates have been registered");
        assertNotShown(out, "Error occurred while enabling");
    }
}
