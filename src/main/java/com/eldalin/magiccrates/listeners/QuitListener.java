/*
 * Calls exitCrate(true) for every player who quits, giving the crate session a chance to end on
 * disconnect. The ShiftListener exit passes false instead, so the flag separates the two exits.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitListener implements Listener {
    private final MagicCrates plugin;

    public QuitListener() {
        plugin = MagicCrates.getInstance();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.exitCrate(true);
    }
}
