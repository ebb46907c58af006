package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.List;

/**
 * PlaceholderAPI and the cosmetics zone, with the crate papi (idle animation command
 * "say idle %player_name% %player_online%", reward command "eco give %player_name% 100"). One player name per boot.
 */
class PlaceholderAndZoneTest extends ServerTest {
    /** With PlaceholderAPI the placeholders are expanded; without it they are left as they are. */
    @ParameterizedTest
    @CsvSource({"PlaceholderAPI, Pat, say idle Pat yes, eco give Pat 100",
            "'', Quin, say idle %player_name% %player_online%, eco give %player_name% 100"})
    void animationAndRewardCommandsExpandPlaceholders(String plugins, String player, String idle, String reward) throws Exception {
        bootServer("v1_20_R2", plugins, "papi");
        run("join " + player, "magiccrates key give papi " + player + " 1");
        assertShown(run("use " + player, "wait 17"), "console: Unknown command: " + idle);
        assertShown(run("wait 40", "sneak " + player, "wait 20", "click " + player + " 13", "wait 1"), "console: Unknown command: " + reward);
    }

    @Test
    void playerInACosmeticsZoneCannotUseAKey() throws Exception {
        bootServer("v1_20_R2", "MagicCosmetics", "papi");
        run("join Zed", "magiccrates key give papi Zed 1", "zone Zed on");
        List<String> out = run("use Zed", "Zed: /magiccrates open papi", "wait 20", "inv Zed");
        assertShown(out, "Zed: [inv 0] TRIPWIRE_HOOK x1 \"Papi Key\"");
        assertNotShown(out, "You used a key", "[title]", "[teleport]");
        assertShown(run("zone Zed off", "use Zed"), "Zed: [MagicCrates] You used a key of Papi.");
    }
}
