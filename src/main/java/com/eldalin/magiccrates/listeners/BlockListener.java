/*
 * Lets admins place and remove crate blocks. Placing an item that resolves to a crate id registers
 * the block's centre as a location of that crate. Breaking a block tagged with crateId metadata
 * removes that location and suppresses drops. Both handlers skip events that other listeners have
 * already cancelled, and players without the admin permission cannot break tagged blocks.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class BlockListener implements Listener {

    private final MagicCrates plugin = MagicCrates.getInstance();

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        if (!player.hasPermission("magiccrates.admin")) return;
        ItemStack itemStack = event.getItemInHand();
        // An empty id means the item is not a crate item, so the placement goes ahead as a normal
        // block. The lookup is then repeated to get the id.
        if (plugin.getVersion().isCrateItem(itemStack).isEmpty()) return;
        String crateId = plugin.getVersion().isCrateItem(itemStack);
        Crate crate = plugin.getManager().getCrate(crateId);
        Location location = event.getBlock().getLocation().clone();
        // The location is shifted to the block centre, so a block at (10, 64, -3) is stored as
        // (10.5, 64, -2.5). onBreak applies the same offset, so the two locations can match.
        location.add(0.5, 0, 0.5);
        crate.addCrateLocation(player, location);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("place-crate").replace("%crate%", crate.getName()));
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        Block block = event.getBlock();
        if (!block.hasMetadata("crateId")) return;
        // A non-admin breaking a tagged block has the whole break cancelled.
        if (!player.hasPermission("magiccrates.admin")) {event.setCancelled(true); return;}
        Crate crate = plugin.getManager().getCrate(block.getMetadata("crateId").get(0).asString());
        if (crate == null) return;
        Location location = block.getLocation().clone();
        location.add(0.5, 0 , 0.5);
        // If the location is not registered on the crate, the break goes ahead with normal drops
        // and experience.
        if (!crate.removeCrateLocation(location)) return;
        // Drops and experience are suppressed only after the location has been removed
        // successfully.
        event.setDropItems(false);
        event.setExpToDrop(0);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("break-crate").replace("%crate%", crate.getName()));
    }

}
