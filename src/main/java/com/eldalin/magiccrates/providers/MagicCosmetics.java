/*
 * Asks the cached PlayerData for the given player whether they are in a zone.
 */
package com.eldalin.magiccrates.providers;

import com.eldalin.magicosmetics.cache.PlayerData;

import org.bukkit.entity.Player;

public class MagicCosmetics {
    public boolean hasInZone(Player player) {
        PlayerData playerData = PlayerData.getPlayer(player);
        // Players without cached data count as not in a zone, so callers never see null.
        if(playerData == null) return false;
        return playerData.isZone();
    }
}
