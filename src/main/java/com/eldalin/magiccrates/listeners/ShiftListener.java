/*
 * Uses sneaking as an exit key. A player in editor mode leaves it on any sneak toggle. A player in
 * a crate who is being shown a reward leaves the crate with exitCrate(false), and that sneak
 * toggle is cancelled.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.PlayerData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class ShiftListener implements Listener {

    @EventHandler
    public void shift(PlayerToggleSneakEvent e) {
        PlayerData playerData = MagicCrates.getInstance().getManager().getPlayerData(e.getPlayer());
        if (playerData.getEditorSettings().isEditor()) {
            playerData.disableEditorMode();
            return;
        }
        if (!playerData.isInCrate()) return;
        if (!playerData.isShowReward()) return;
        playerData.exitCrate(false);
        e.setCancelled(true);
    }
}
