// Stand-in for the server's living entities (implements org.bukkit.entity.LivingEntity), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private boolean invisible;
    /**
     * Keeps copies that nothing reads back, while Bukkit's EntityEquipment also offers getters
     * such as getHelmet.
     */
    private final EntityEquipment equipment = new EntityEquipment() {
        private ItemStack hand, helmet;

        @Override public void setItemInMainHand(ItemStack item) { hand = item == null ? null : item.clone(); }
        @Override public void setHelmet(ItemStack item) { helmet = item == null ? null : item.clone(); }
    };

    public StandInLivingEntity(int entityId, Location location) {
        super(entityId, location);
    }

    @Override public void setInvisible(boolean invisible) { this.invisible = invisible; }
    @Override public EntityEquipment getEquipment() { return equipment; }
}
