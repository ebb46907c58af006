// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView), written from this plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();

    default InventoryType getType() {
        return getTopInventory().getType();
    }

    default int countSlots() {
        return getTopInventory().getSize() + (getType() == InventoryType.CRAFTING ? 41 : 36);
    }

    /** Raw slots as Bukkit numbers them: the top inventory first, then the player's storage (9..35) and hotbar (0..8);
     *  with no container open (the 5-slot crafting view), 5..8 are the armour, 9..44 storage and hotbar, 45 the off-hand. */
    default Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    default int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        if (getType() == InventoryType.CRAFTING) {
            return rawSlot < 9 ? 44 - rawSlot : rawSlot == 45 ? 40 : rawSlot < 36 ? rawSlot : rawSlot - 36;
        }
        int slot = rawSlot - top;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    default ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    default void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) inventory.setItem(convertSlot(rawSlot), item);
    }

    default ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }
}
