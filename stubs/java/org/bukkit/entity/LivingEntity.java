// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity), written from this plug-in's calls.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {
    void setInvisible(boolean invisible);

    EntityEquipment getEquipment();
}
