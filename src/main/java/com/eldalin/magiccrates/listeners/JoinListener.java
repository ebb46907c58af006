/*
 * Registers player data when a player joins and injects the version-specific packet reader for
 * them. Several listeners in this package look that data up and use it without a null check, so
 * they rely on it being added here.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
    private final MagicCrates plugin;

    public JoinListener() {
        plugin = MagicCrates.getInstance();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getManager().addPlayerData(player);
        plugin.getVersion().getPacketReader(player).inject();
    }
}
