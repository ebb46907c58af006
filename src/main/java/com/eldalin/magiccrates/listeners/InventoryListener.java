/*
 * Routes inventory events for the plugin's own menus, telling them apart by the holder of the open
 * inventory. Drags are blocked in reward menus, preview menus and most editor menus. Editor and
 * preview clicks go to their own interact methods, while reward-menu clicks are filtered here and
 * can schedule the crate's reward. Closing a reward menu hands displayed items back, and closing
 * either editable editor menu writes its contents into the crate, saves it and reopens a menu on
 * the next tick.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.RewardInventory;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.eldalin.magiccrates.cache.editor.EditorInventory;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class InventoryListener implements Listener {
    private final MagicCrates plugin;

    public InventoryListener() {
        plugin = MagicCrates.getInstance();
    }

    /**
     * Editor menus with id set_reward_items or rewards_preview (compared ignoring case) are the
     * only listed holders where dragging stays allowed, because onInventoryClose reads their
     * contents back into the crate.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        InventoryHolder inventoryHolder = e.getInventory().getHolder();
        if (inventoryHolder instanceof RewardInventory) {
            e.setCancelled(true);
        }
        if (inventoryHolder instanceof EditorInventory) {
            EditorInventory editorInventory = (EditorInventory) inventoryHolder;
            if (editorInventory.getId().equalsIgnoreCase("set_reward_items") ||
            editorInventory.getId().equalsIgnoreCase("rewards_preview")) {
                return;
            }
            e.setCancelled(true);
        }
        if (inventoryHolder instanceof RewardPrevInventory) {
            e.setCancelled(true);
        }
    }

    /**
     * Editor and preview holders take the click entirely and return here, so the reward-menu rules
     * below never apply to them.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        InventoryHolder inventoryHolder = e.getInventory().getHolder();
        if (inventoryHolder instanceof EditorInventory) {
            EditorInventory editorInventory = (EditorInventory) inventoryHolder;
            editorInventory.interact(e);
            return;
        }
        if (inventoryHolder instanceof RewardPrevInventory) {
            RewardPrevInventory rewardPrevInventory = (RewardPrevInventory) inventoryHolder;
            rewardPrevInventory.interact(e);
            return;
        }
        if (!(inventoryHolder instanceof RewardInventory)) {
            return;
        }
        if (e.getClickedInventory() == null) {
            return;
        }
        // A click in the player's own inventory is cancelled when the cursor is null or air, so it
        // only goes through while an item is held on the cursor.
        if (e.getClickedInventory().getType() == InventoryType.PLAYER) {
            if (e.getCursor() == null) {
                e.setCancelled(true);
                return;
            }
            if (e.getCursor().getType() == XMaterial.AIR.parseMaterial()) {
                e.setCancelled(true);
            }
            return;
        }
        if (e.getCurrentItem() == null) {
            e.setCancelled(true);
            return;
        }
        RewardInventory rewardInventory = (RewardInventory) inventoryHolder;
        Crate crate = rewardInventory.getCrate();
        if (crate == null) return;
        // The reward is claimed by click only when the current item reward lists zero items, a
        // preview exists and the clicked stack matches it (isSimilar ignores amount). For example,
        // a reward with 2 items returns here with the click left uncancelled.
        int items = crate.getCurrentItemReward().getItems().size();
        ItemStack rewardItem = crate.getCurrentItemReward().getPreview();
        if (items > 0) return;
        if (rewardItem == null) return;
        if (!e.getCurrentItem().isSimilar(rewardItem)) return;
        e.setCancelled(true);
        // giveReward is scheduled for the next tick instead of running inside the event. The slot
        // is cleared before closing, so the close handler no longer finds the preview in that slot
        // and does not schedule the reward again.
        plugin.getServer().getScheduler().runTask(plugin, crate::giveReward);
        e.setCurrentItem(null);
        player.closeInventory();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        Player player = (Player) e.getPlayer();
        InventoryHolder inventoryHolder = e.getInventory().getHolder();
        if (inventoryHolder instanceof RewardInventory) {
            RewardInventory rewardInventory = (RewardInventory) inventoryHolder;
            Crate crate = rewardInventory.getCrate();
            if (crate == null) return;
            ItemStack rewardItem = crate.getCurrentItemReward().getPreview();
            if (rewardItem == null) return;
            // Each non-empty display slot is handed back to the player. The first slot matching
            // the preview of an item-less reward instead schedules giveReward and ends the loop,
            // so display slots after it are not handed back.
            for (int slot : rewardInventory.getRewardDisplaySlots()) {
                ItemStack item = e.getInventory().getItem(slot);
                if (item == null) continue;
                if (item.getType().isAir()) continue;
                if (item.isSimilar(rewardItem) && crate.getCurrentItemReward().getItems().isEmpty()) {
                    plugin.getServer().getScheduler().runTask(plugin, crate::giveReward);
                    break;
                }
                // firstEmpty returns -1 when no slot is free, and the stack is then dropped at the
                // player's location instead.
                if (player.getInventory().firstEmpty() == -1) {
                    player.getWorld().dropItem(player.getLocation(), item);
                } else {
                    player.getInventory().addItem(item);
                }
            }
            return;
        }
        if (!(inventoryHolder instanceof EditorInventory)) return;
        EditorInventory editorInventory = (EditorInventory) inventoryHolder;
        // The preview editor's contents replace the crate's preview inventory and the crate is
        // saved. openParent runs a tick later because the close event is still in progress.
        if (editorInventory.getId().equalsIgnoreCase("rewards_preview")) {
            PlayerData playerData = plugin.getManager().getPlayerData(player);
            Crate crate = plugin.getManager().getCrate(editorInventory.getCrateId());
            if (crate == null) return;
            RewardPrevInventory rewardPrevInventory = crate.getRewardPrevInventory();
            if (rewardPrevInventory == null) return;
            rewardPrevInventory.update(e.getInventory());
            crate.save();
            plugin.getServer().getScheduler().runTask(plugin, playerData::openParent);
            return;
        }
        // Any other editor id is ignored. A missing crate or reward stops here before anything is
        // saved.
        if (!editorInventory.getId().equalsIgnoreCase("set_reward_items")) return;
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrate(editorInventory.getCrateId());
        if (crate == null) return;
        ItemReward itemReward = crate.getItemReward(editorInventory.getRewardId());
        if (itemReward == null) return;
        itemReward.setItems(editorInventory.getItems());
        crate.save();
        // Reopening is deferred one tick and uses whatever editor inventory PlayerData holds at
        // that moment.
        plugin.getServer().getScheduler().runTask(plugin, () -> playerData.getEditorInventory().createInventory(player));
    }
}
