// Stand-in for the server internals (net.minecraft.world.entity.item.EntityItem): a dropped-item entity holding an NMS item stack.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.StandInEntity;

public class EntityItem extends Entity {
    private volatile ItemStack itemStack;

    public EntityItem(EntityTypes type, WorldServer world) {
        super(type, world, StandInEntity.nextEntityId());
    }

    /**
     * Only stores the stack; the server's version also writes it into the data watcher.
     */
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
    public void a(ItemStack itemStack) { this.itemStack = itemStack; }

    @Override
    protected String craftClass() { return "CraftItem"; }

    @Override
    public String metadata() { return super.metadata() + " item=" + itemStack; }
}
