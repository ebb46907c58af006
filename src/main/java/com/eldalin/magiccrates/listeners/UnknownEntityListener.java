package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Action;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.events.UnknownEntityInteractEvent;
import com.eldalin.magiccrates.nms.PlayerController;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Re-rolls the crate when a player attacks an unknown entity during the reward display. The reroll
 * needs player data that is in a crate, is showing a reward and has a non-null controller. The
 * event's action must also be ATTACK. Any other action, or any failed check, returns without
 * changing anything.
 */
public class UnknownEntityListener implements Listener {
    private final MagicCrates plugin;

    public UnknownEntityListener() {
        plugin = MagicCrates.getInstance();
    }

    @EventHandler
    public void onUnknownEntityInteract(UnknownEntityInteractEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData == null) return;
        if(!playerData.isInCrate()) return;
        if(!playerData.isShowReward()) return;
        PlayerController playerController = playerData.getController();
        if(playerController == null) return;
        Action action = event.getAction();
        if (action != Action.ATTACK) return;
        playerData.reRollCrate();
    }
}
