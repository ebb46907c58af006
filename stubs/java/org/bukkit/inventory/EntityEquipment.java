// Stand-in for the Bukkit API (org.bukkit.inventory.EntityEquipment), written from this plug-in's calls.
package org.bukkit.inventory;

public interface EntityEquipment {
    void setItemInMainHand(ItemStack item);

    void setHelmet(ItemStack helmet);
}
