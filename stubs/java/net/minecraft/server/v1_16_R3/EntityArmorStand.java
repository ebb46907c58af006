// Stand-in for the server internals (net.minecraft.server.v1_16_R3.EntityArmorStand).
package net.minecraft.server.v1_16_R3;

import net.minecraft.server.level.WorldServer;

/**
 * On a 1.16 server this extends EntityLiving in its own package.
 */
public class EntityArmorStand extends net.minecraft.world.entity.decoration.EntityArmorStand implements Entity {
    public EntityArmorStand(EntityTypes type, WorldServer world) { super(type, world); }
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) { setLocation(x, y, z, yaw, pitch); }
}
