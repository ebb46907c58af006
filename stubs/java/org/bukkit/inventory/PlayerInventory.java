// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory), written from this plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    int getHeldItemSlot();

    void setHelmet(ItemStack helmet);

    @Override
    HumanEntity getHolder();
}
