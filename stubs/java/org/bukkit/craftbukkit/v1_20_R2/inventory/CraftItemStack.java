// Stand-in for the server internals (org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack): copies between Bukkit and NMS stacks, tags included.
package org.bukkit.craftbukkit.v1_20_R2.inventory;

import net.minecraft.world.item.ItemStack;

public final class CraftItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) { return new ItemStack(original); }
    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack original) { return original.asBukkit(); }
}
