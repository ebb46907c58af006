// Stand-in for the server's player inventory (implements org.bukkit.inventory.PlayerInventory), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots as in CraftBukkit: 0-8 hotbar, 9-35 storage, 36-39 armour (39 = head), 40 off-hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final HumanEntity owner;
    /**
     * Nothing in this stub ever sets this field, so the main hand is always slot 0. On a real
     * server it follows the hotbar slot the client has selected.
     */
    private int heldSlot;

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory", InventoryType.PLAYER);
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    @Override public int getHeldItemSlot() { return heldSlot; }

    @Override public void setHelmet(ItemStack helmet) { setItem(39, helmet); }
    @Override public HumanEntity getHolder() { return owner; }
}
