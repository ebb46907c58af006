// Stand-in for the server's armor stands (implements org.bukkit.entity.ArmorStand), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class StandInArmorStand extends StandInLivingEntity implements ArmorStand {
    public StandInArmorStand(int entityId, Location location) {
        super(entityId, location);
    }

    @Override public EntityType getType() { return EntityType.ARMOR_STAND; }
}
