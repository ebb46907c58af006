// Stand-in for the MagicCosmetics plug-in API (cached player data with the zone flag), written from this
// plug-in's calls.
package com.eldalin.magicosmetics.cache;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class PlayerData {
    private static final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();
    private boolean zone;

    // The data of an online player, cached by the plug-in on join; null otherwise.
    public static PlayerData getPlayer(Player player) {
        return players.get(player.getUniqueId());
    }

    public static void load(Player player) {
        players.putIfAbsent(player.getUniqueId(), new PlayerData());
    }

    public static void unload(Player player) {
        players.remove(player.getUniqueId());
    }

    public boolean isZone() {
        return zone;
    }

    public void setZone(boolean zone) {
        this.zone = zone;
    }
}
