/*
 * Handles player contact with entities tagged with crateId metadata. Hitting such an entity never
 * deals damage. A creative-mode admin's hit removes that crate location and clears its block,
 * while anyone else's hit opens the crate's reward preview inventory. Both right-click handlers
 * run the same checks. For a physical crate, an empty hand or a non-key item cancels the click and
 * may show a need-key message. A key whose crate id matches the entity's crate id is passed to the
 * manager's reclaimCrateByKey, and if that succeeds the crate is shown to the player.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class EntityListener implements Listener {

    private final MagicCrates plugin = MagicCrates.getInstance();

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity entity = event.getEntity();
        // Damage is zeroed and cancelled before the damager is checked, so hits from anything that
        // is not a player are also blocked on tagged entities.
        if (!entity.hasMetadata("crateId")) return;
        event.setDamage(0D);
        event.setCancelled(true);
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        // Yaw and pitch are zeroed so the location can equal one built from a block, whose yaw and
        // pitch are zero.
        if (player.hasPermission("magiccrates.admin") && player.getGameMode() == GameMode.CREATIVE) {
            Crate crate = plugin.getManager().getCrate(entity.getMetadata("crateId").get(0).asString());
            if (crate == null) return;
            Location location = entity.getLocation().clone();
            location.setYaw(0);
            location.setPitch(0);
            // The block at the entity's position is set to air; XMaterial resolves the material
            // across server versions.
            location.getBlock().setType(XMaterial.AIR.parseMaterial());
            // The result of the removal is ignored, so the break message is sent whether or not a
            // location was removed.
            crate.removeCrateLocation(location);
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("break-crate").replace("%crate%", crate.getName()));
            return;
        }
        Crate crate = plugin.getManager().getCrate(entity.getMetadata("crateId").get(0).asString());
        if (crate == null) return;
        // The preview is fetched again through getClone on every hit, and a null result skips
        // opening it.
        RewardPrevInventory rewardPrevInventory = crate.getRewardPrevInventory().getClone();
        if (rewardPrevInventory == null) return;
        rewardPrevInventory.createInventory(player);
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        Player player = event.getPlayer();
        if (!entity.hasMetadata("crateId")) return;
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData == null) return;
        // Players already in a crate are ignored. Off-hand events are dropped because Bukkit fires
        // a separate event for each hand, so one click is handled once.
        if (playerData.isInCrate()) return;
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack itemKey = player.getInventory().getItemInMainHand();
        // With an empty main hand on a physical crate, the click is cancelled. The need-key
        // message is sent only when the config flag is on and the message text is non-empty. For a
        // non-physical crate, the event passes through untouched.
        if (itemKey.getType().isAir()) {
            String entityCrateId = entity.getMetadata("crateId").get(0).asString();
            Crate crate = plugin.getManager().getCrate(entityCrateId);
            if (crate == null) return;
            if (!crate.isPhysical()) return;
            String message = plugin.getMessages().getString("crate-need-key");
            if (plugin.getConfig().getBoolean("crate-need-key-message")) if (message != null && !message.isEmpty())
                player.sendMessage(plugin.prefix + message.replace("%key%", crate.getKey().getKeyName()).replace("%crate%", crate.getName()));
            event.setCancelled(true);
            return;
        }
        // A held item that does not resolve to a key id takes the same path as an empty hand.
        if (plugin.getVersion().isKeyItem(itemKey).isEmpty()) {
            String entityCrateId = entity.getMetadata("crateId").get(0).asString();
            Crate crate = plugin.getManager().getCrate(entityCrateId);
            if (crate == null) return;
            if (!crate.isPhysical()) return;
            String message = plugin.getMessages().getString("crate-need-key");
            if (plugin.getConfig().getBoolean("crate-need-key-message")) if (message != null && !message.isEmpty())
                player.sendMessage(plugin.prefix + message.replace("%key%", crate.getKey().getKeyName()).replace("%crate%", crate.getName()));
            event.setCancelled(true);
            return;
        }
        // From here on the click is always cancelled, even if the key fails a later check or the
        // reclaim fails.
        event.setCancelled(true);
        // The crate is found from the key, not from the entity, and must be physical and match the
        // entity's crate id ignoring case. A key for "vote" used on a "rare" crate entity does
        // nothing.
        Crate crate = plugin.getManager().getCrate(plugin.getVersion().isKeyItem(itemKey));
        if (crate == null) return;
        String entityCrateId = entity.getMetadata("crateId").get(0).asString();
        if (!crate.isPhysical()) return;
        if (!crate.getId().equalsIgnoreCase(entityCrateId)) return;
        // Players in a world the manager treats as blacklisted get a message and cannot open the
        // crate.
        if (plugin.getManager().hasInBlackWorld(player)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("black-listed-world"));
            return;
        }
        // showCrate runs only when reclaimCrateByKey returns true.
        if (!plugin.getManager().reclaimCrateByKey(player, itemKey)) return;
        playerData.showCrate(crate.getId());
    }

    /**
     * Same logic as the PlayerInteractEntityEvent handler, applied to the at-entity variant; a
     * change to one handler needs the same change in the other.
     */
    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent event) {
        Entity entity = event.getRightClicked();
        Player player = event.getPlayer();
        if (!entity.hasMetadata("crateId")) return;
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData == null) return;
        if (playerData.isInCrate()) return;
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack itemKey = player.getInventory().getItemInMainHand();
        if (itemKey.getType().isAir()) {
            String entityCrateId = entity.getMetadata("crateId").get(0).asString();
            Crate crate = plugin.getManager().getCrate(entityCrateId);
            if (crate == null) return;
            if (!crate.isPhysical()) return;
            String message = plugin.getMessages().getString("crate-need-key");
            if (plugin.getConfig().getBoolean("crate-need-key-message")) if (message != null && !message.isEmpty())
                player.sendMessage(plugin.prefix + message.replace("%key%", crate.getKey().getKeyName()).replace("%crate%", crate.getName()));
            event.setCancelled(true);
            return;
        }
        if (plugin.getVersion().isKeyItem(itemKey).isEmpty()) {
            String entityCrateId = entity.getMetadata("crateId").get(0).asString();
            Crate crate = plugin.getManager().getCrate(entityCrateId);
            if (crate == null) return;
            if (!crate.isPhysical()) return;
            String message = plugin.getMessages().getString("crate-need-key");
            if (plugin.getConfig().getBoolean("crate-need-key-message")) if (message != null && !message.isEmpty())
                player.sendMessage(plugin.prefix + message.replace("%key%", crate.getKey().getKeyName()).replace("%crate%", crate.getName()));
            event.setCancelled(true);
            return;
        }
        event.setCancelled(true);
        Crate crate = plugin.getManager().getCrate(plugin.getVersion().isKeyItem(itemKey));
        if (crate == null) return;
        String entityCrateId = entity.getMetadata("crateId").get(0).asString();
        if (!crate.isPhysical()) return;
        if (!crate.getId().equalsIgnoreCase(entityCrateId)) return;
        if (plugin.getManager().hasInBlackWorld(player)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("black-listed-world"));
            return;
        }
        if (!plugin.getManager().reclaimCrateByKey(player, itemKey)) return;
        playerData.showCrate(crate.getId());
    }

}
