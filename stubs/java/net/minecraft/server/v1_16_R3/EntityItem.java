// Stand-in for the server internals (net.minecraft.server.v1_16_R3.EntityItem).
package net.minecraft.server.v1_16_R3;

import net.minecraft.server.level.WorldServer;

/**
 * On a 1.16 server this extends Entity in its own package.
 */
public class EntityItem extends net.minecraft.world.entity.item.EntityItem implements Entity {
    public EntityItem(EntityTypes type, WorldServer world) { super(type, world); }
}
