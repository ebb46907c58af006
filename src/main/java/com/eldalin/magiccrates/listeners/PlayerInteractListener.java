/*
 * Turns player clicks into crate actions. Left-clicking a block carrying crateId metadata opens a
 * preview of that crate's rewards, except for admins in creative mode. Right-clicking a crate
 * block without a key item sends an optional need-key message. Any use of a key item is cancelled
 * and, after a blacklisted-world check and reclaimCrateByKey, opens a non-physical crate anywhere
 * or a default physical crate only on its own block. Game mode changes are also locked while a
 * player is in a crate.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.RewardPrevInventory;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractListener implements Listener {
    private final MagicCrates plugin;

    public PlayerInteractListener() {
        plugin = MagicCrates.getInstance();
    }

    /**
     * While a player is in a crate, game mode changes are cancelled unless the changeGameMode flag
     * is set. Resetting the flag means each flag lets exactly one change through.
     */
    @EventHandler
    public void onGameModeChange(PlayerGameModeChangeEvent e) {
        Player player = e.getPlayer();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData == null) return;
        if (!playerData.isInCrate()) return;
        if (playerData.isChangeGameMode()) {
            playerData.setChangeGameMode(false);
            return;
        }
        e.setCancelled(true);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.LEFT_CLICK_AIR) return;
        Player player = event.getPlayer();
        // Only main-hand events go on, so a click that also fires for the off hand is handled
        // once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();
            if (block == null) return;
            if (!block.hasMetadata("crateId")) return;
            // The first metadata value under crateId is taken as the crate id.
            String blockCrateId = block.getMetadata("crateId").get(0).asString();
            Crate crate = plugin.getManager().getCrate(blockCrateId);
            if (crate == null) return;
            // Admins in creative mode return with the event uncancelled, so their normal
            // left-click on the crate block goes ahead instead of the preview.
            if (player.hasPermission("magiccrates.admin")) {
                if (player.getGameMode() == GameMode.CREATIVE) return;
            }
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                RewardPrevInventory rewardPrevInventory = crate.getRewardPrevInventory().getClone();
                rewardPrevInventory.createInventory(player);
                event.setCancelled(true);
                event.setUseInteractedBlock(Event.Result.DENY);
                event.setUseItemInHand(Event.Result.DENY);
                return;
            }
        }
        ItemStack keyItem = event.getItem();
        // With an empty hand, only a right-click on a known crate block does anything. The
        // need-key message is sent when the config flag is true and the message is non-empty, with
        // %key% and %crate% replaced.
        if (keyItem == null) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                Block block = event.getClickedBlock();
                if (block == null) return;
                if (!block.hasMetadata("crateId")) return;
                String blockCrateId = block.getMetadata("crateId").get(0).asString();
                Crate crate = plugin.getManager().getCrate(blockCrateId);
                if (crate == null) return;
                String msg = plugin.getMessages().getString("crate-need-key");
                if (plugin.getConfig().getBoolean("crate-need-key-message")) {
                    if (msg != null && !msg.isEmpty()) {
                        player.sendMessage(plugin.prefix + msg.replace("%key%", crate.getKey().getKeyName()).replace("%crate%", crate.getName()));
                    }
                }
                event.setCancelled(true);
                event.setUseInteractedBlock(Event.Result.DENY);
                event.setUseItemInHand(Event.Result.DENY);
            }
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData == null) return;
        // isKeyItem returns the key's crate id, with an empty string meaning the item is not a
        // key. A non-key item on a crate block gets the same need-key handling as an empty hand.
        if (plugin.getVersion().isKeyItem(keyItem).isEmpty()) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                Block block = event.getClickedBlock();
                if (block == null) return;
                if (!block.hasMetadata("crateId")) return;
                String blockCrateId = block.getMetadata("crateId").get(0).asString();
                Crate crate = plugin.getManager().getCrate(blockCrateId);
                if (crate == null) return;
                String msg = plugin.getMessages().getString("crate-need-key");
                if (plugin.getConfig().getBoolean("crate-need-key-message")) {
                    if (msg != null && !msg.isEmpty()) {
                        player.sendMessage(plugin.prefix + msg.replace("%key%", crate.getKey().getKeyName()).replace("%crate%", crate.getName()));
                    }
                }
                event.setCancelled(true);
                event.setUseInteractedBlock(Event.Result.DENY);
                event.setUseItemInHand(Event.Result.DENY);
            }
            return;
        }
        // Every use of a key item is cancelled from here on, even when no crate ends up opening.
        event.setCancelled(true);
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
        if (playerData.isInCrate()) return;
        Crate crate = plugin.getManager().getCrate(plugin.getVersion().isKeyItem(keyItem));
        if (crate == null) return;
        // A physical crate that is not default opens nothing from this listener.
        if (crate.isPhysical() && !crate.isDefault()) {
            return;
        }
        // A non-physical crate opens on a right-click in the air or on any block.
        // reclaimCrateByKey must return true before showCrate runs, and a blacklisted world only
        // gets a message.
        if (!crate.isPhysical()) {
            if (event.getAction() == Action.RIGHT_CLICK_AIR) {
                if (plugin.getManager().hasInBlackWorld(player)) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("black-listed-world"));
                } else {
                    if (!plugin.getManager().reclaimCrateByKey(player, keyItem)) return;
                    playerData.showCrate(crate.getId());
                }
                return;
            }
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                if (plugin.getManager().hasInBlackWorld(player)) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("black-listed-world"));
                } else {
                    if (!plugin.getManager().reclaimCrateByKey(player, keyItem)) return;
                    playerData.showCrate(crate.getId());
                }
            }
            return;
        }
        // A default physical crate opens only on a right-click on a block whose crateId matches
        // the key's crate, compared ignoring case. A key for another crate is ignored without a
        // message.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        if (!block.hasMetadata("crateId")) {
            // The crate-open-error message is sent only when isCratePhysicMessage is enabled.
            if(plugin.getManager().isCratePhysicMessage())
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-open-error"));
            return;
        }
        String blockCrateId = block.getMetadata("crateId").get(0).asString();
        if (!crate.getId().equalsIgnoreCase(blockCrateId)) return;
        if (plugin.getManager().hasInBlackWorld(player)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("black-listed-world"));
        } else {
            if (!plugin.getManager().reclaimCrateByKey(player, keyItem)) return;
            playerData.showCrate(crate.getId());
        }
    }
}
