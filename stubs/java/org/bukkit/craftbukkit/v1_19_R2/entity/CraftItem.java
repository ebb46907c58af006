// Stand-in for the server internals (org.bukkit.craftbukkit.v1_19_R2.entity.CraftItem): the Bukkit view of an NMS entity; its position and motion live in the handle.
package org.bukkit.craftbukkit.v1_19_R2.entity;

import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.Location;
import org.bukkit.craftbukkit.StandInItem;
import org.bukkit.util.Vector;

public class CraftItem extends StandInItem implements CraftEntity {
    private final EntityItem handle;

    public CraftItem(EntityItem handle) { super(handle.getId(), handle.getLocation()); this.handle = handle; }
    @Override public EntityItem getHandle() { return handle; }
    @Override public Location getLocation() { return handle.getLocation(); }
    @Override public void setVelocity(Vector velocity) { super.setVelocity(velocity); handle.setMot(velocity); }
}
