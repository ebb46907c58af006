// Stand-in for the Bukkit API (org.bukkit.Sound, a few values), written from this plug-in's calls.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE, BLOCK_ENDER_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_FIREWORK_ROCKET_LAUNCH, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK
}
