// Stand-in for the server internals (net.minecraft.world.entity.decoration.EntityArmorStand).
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.StandInEntity;

public class EntityArmorStand extends Entity {
    public EntityArmorStand(EntityTypes type, WorldServer world) {
        // Unlike the server, ids come from StandInEntity's counter.
        super(type, world, StandInEntity.nextEntityId());
    }

    @Override
    protected String craftClass() { return "CraftArmorStand"; }
}
