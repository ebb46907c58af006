// Stand-in for the server internals (org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity): what this version's Craft entities share, their NMS handle.
package org.bukkit.craftbukkit.v1_20_R1.entity;

public interface CraftEntity {
    net.minecraft.world.entity.Entity getHandle();
}
