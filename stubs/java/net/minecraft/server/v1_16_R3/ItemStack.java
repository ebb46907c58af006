// Stand-in for the server internals (net.minecraft.server.v1_16_R3.ItemStack).
package net.minecraft.server.v1_16_R3;

public class ItemStack extends net.minecraft.world.item.ItemStack {
    public ItemStack(org.bukkit.inventory.ItemStack bukkit) { super(bukkit); }
}
