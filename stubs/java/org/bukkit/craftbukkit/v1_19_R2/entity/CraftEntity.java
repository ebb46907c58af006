// Stand-in for the server internals (org.bukkit.craftbukkit.v1_19_R2.entity.CraftEntity): what this version's Craft entities share, their NMS handle.
package org.bukkit.craftbukkit.v1_19_R2.entity;

public interface CraftEntity {
    net.minecraft.world.entity.Entity getHandle();
}
