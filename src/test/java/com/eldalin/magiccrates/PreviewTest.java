/*
 * Checks the gold crate's reward preview window. One test covers its paging between two rewards
 * and that its clicks move nothing. The other covers the command's usage, unknown-crate,
 * permission and offline errors, and opening it for another player.
 */
package com.eldalin.magiccrates;

import org.junit.jupiter.api.Test;

import java.util.List;

/** The reward preview window. */
class PreviewTest extends ServerTest {
    @Test
    void previewPagesThroughRewardsAndCancelsEveryClick() throws Exception {
        boot("gold");
        run("join Steve", "hold Steve DIRT");
        List<String> out = run("Steve: /magiccrates preview gold", "look Steve");
        // Page one holds the first reward with its probability and a next-page arrow in slot 26,
        // and no previous arrow.
        assertShown(out, "Steve: [open] Gold rewards", "Steve: [look 13] DIAMOND x3 \"Diamonds\" lore=[ | Probability: 50.0%]",
                "Steve: [look 26] ARROW x1 \"Next page\"");
        assertNotShown(out, "[look 18]", "Money");
        // The clicks are cancelled: the cursor stays empty, and the held dirt stays in slot 0.
        out = run("click Steve 13", "click Steve 54", "inv Steve");
        assertShown(out, "Steve: [inv] held slot 0, cursor empty", "Steve: [inv 0] DIRT x1");
        // Page two shows the second reward and swaps the arrows to a previous arrow in slot 18.
        out = run("click Steve 26", "look Steve");
        assertShown(out, "Steve: [look 13] GOLD_INGOT x1 \"Money\" lore=[ | Probability: 50.0%]", "Steve: [look 18] ARROW x1 \"Previous page\"");
        assertNotShown(out, "[look 26]", "Diamonds");
        assertShown(run("click Steve 18", "look Steve"), "Steve: [look 13] DIAMOND x3 \"Diamonds\"", "Steve: [look 26] ARROW x1 \"Next page\"");
        assertShown(run("inv Steve"), "cursor empty");
    }

    @Test
    void previewForAnotherPlayerAndErrors() throws Exception {
        boot("gold");
        run("join Steve", "join Op op");
        assertShown(run("Steve: /magiccrates preview"), "Steve: [MagicCrates] Usage: /magiccrates preview <crateId> <|playerName>");
        assertShown(run("Steve: /magiccrates preview nope"), "Steve: [MagicCrates] Crate not found.");
        assertShown(run("Steve: /magiccrates preview gold Op"), "Steve: [MagicCrates] You don't have permission to do that.");
        assertShown(run("Op: /magiccrates preview nope Steve"), "Op: [MagicCrates] Crate not found.");
        assertShown(run("Op: /magiccrates preview gold Nobody"), "Op: [MagicCrates] That player is not online.");
        // The window opens for the named player, not for the admin.
        List<String> out = run("Op: /magiccrates preview gold Steve", "look Steve");
        assertShown(out, "Steve: [open] Gold rewards", "Steve: [look 13] DIAMOND x3 \"Diamonds\"");
        assertNotShown(out, "Op: [open]");
    }
}
