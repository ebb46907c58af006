/*
 * Keeps chat away from players in a crate and routes chat from editing players into the editor.
 * Messages sent while in a crate are silently cancelled. An editor's message is passed to
 * actionEdition and hidden from chat.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatListener implements Listener {
    private final MagicCrates plugin;

    public PlayerChatListener() {
        plugin = MagicCrates.getInstance();
    }

    /**
     * AsyncPlayerChatEvent may fire off the main server thread, so actionEdition can run on that
     * thread as well.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData.isInCrate()) {
            e.setCancelled(true);
            return;
        }
        if (playerData.getEditorSettings().isEditor()) {
            String message = e.getMessage();
            playerData.actionEdition(message);
            e.setCancelled(true);
        }
    }
}
