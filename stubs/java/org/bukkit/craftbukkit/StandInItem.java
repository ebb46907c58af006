// Stand-in for the server's dropped items (implements org.bukkit.entity.Item), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {
    private ItemStack stack;

    public StandInItem(int entityId, Location location) {
        super(entityId, location);
    }

    @Override public EntityType getType() { return EntityType.DROPPED_ITEM; }
    @Override public ItemStack getItemStack() { return stack; }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack == null ? null : stack.clone(); }
}
