/*
 * Cancels every teleport of a player who is in a crate, keeping them in place until they leave it.
 * Players outside a crate teleport normally. getPlayerData is used without a null check, so the
 * data must already be there.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerTeleportListener implements Listener {
    private final MagicCrates plugin;

    public PlayerTeleportListener() {
        plugin = MagicCrates.getInstance();
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        Player player = e.getPlayer();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (!playerData.isInCrate()) return;
        e.setCancelled(true);
    }
}
