// Stand-in for the Bukkit API (org.bukkit.inventory.EntityEquipment), written from this plug-in's calls.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);
}
