package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.util.List;

class StartTest extends ServerTest {
    @Test
    void bootsAndRegistersCrates() throws Exception {
        List<String> out = boot("gold");
        assertShown(out, "Enabling MagicCrates", "1 crates have been registered");
    }
}
