// Stand-in for the server internals (net.minecraft.world.item.ItemStack): a copy of a Bukkit stack plus a tag compound built from its tags.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

public class ItemStack {
    private final org.bukkit.inventory.ItemStack stack;
    private final NBTTagCompound tag;

    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.stack = bukkit == null ? null : bukkit.clone();
        this.tag = new NBTTagCompound(bukkit == null ? Map.of() : bukkit.getTags());
    }

    public NBTTagCompound getOrCreateTag() { return tag; }
    public NBTTagCompound t() { return tag; }
    public NBTTagCompound u() { return tag; }
    public NBTTagCompound v() { return tag; }
    public NBTTagCompound w() { return tag; }

    /** A new Bukkit stack carrying this stack's compound as its tags. */
    public org.bukkit.inventory.ItemStack asBukkit() {
        if (stack == null) return null;
        org.bukkit.inventory.ItemStack copy = stack.clone();
        copy.getTags().clear();
        copy.getTags().putAll(tag.asMap());
        return copy;
    }

    @Override
    public String toString() {
        return stack == null ? "AIR" : (stack.getAmount() > 1 ? stack.getAmount() + "x" : "") + stack.getType();
    }
}
