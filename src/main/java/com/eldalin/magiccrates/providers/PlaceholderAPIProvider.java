package com.eldalin.magiccrates.providers;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI hook, created only when PlaceholderAPI is present.
 */
public class PlaceholderAPIProvider {

    public String setPlaceholders(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
