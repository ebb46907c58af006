// Stand-in for the server's inventory views (implements org.bukkit.inventory.InventoryView), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInInventoryView implements InventoryView {
    private final StandInInventory top;
    private final HumanEntity player;

    public StandInInventoryView(StandInInventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public String getTitle() { return top.getTitle(); }
}
