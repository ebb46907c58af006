package com.eldalin.magiccrates.providers;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI hook; the body is written with the optional plug-in support (part E).
 */
public class PlaceholderAPIProvider {

    public String setPlaceholders(Player player, String text) {
        throw new UnsupportedOperationException("part E");
    }
}
