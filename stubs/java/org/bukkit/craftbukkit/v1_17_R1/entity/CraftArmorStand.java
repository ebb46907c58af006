// Stand-in for the server internals (org.bukkit.craftbukkit.v1_17_R1.entity.CraftArmorStand): the Bukkit view of an NMS entity; its position and motion live in the handle.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.Location;
import org.bukkit.craftbukkit.StandInArmorStand;
import org.bukkit.util.Vector;

public class CraftArmorStand extends StandInArmorStand implements CraftEntity {
    private final EntityArmorStand handle;

    public CraftArmorStand(EntityArmorStand handle) { super(handle.getId(), handle.getLocation()); this.handle = handle; }
    @Override public EntityArmorStand getHandle() { return handle; }
    @Override public Location getLocation() { return handle.getLocation(); }
    @Override public void setVelocity(Vector velocity) { super.setVelocity(velocity); handle.setMot(velocity); }
}
