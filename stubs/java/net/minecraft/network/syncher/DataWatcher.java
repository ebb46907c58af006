// Stand-in for the server internals (net.minecraft.network.syncher.DataWatcher): an entity's metadata view; refresh sends it to a player.
package net.minecraft.network.syncher;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;

public class DataWatcher {
    private final Entity entity;

    public DataWatcher(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }

    public void refresh(EntityPlayer player) {
        player.b.a(new PacketPlayOutEntityMetadata(entity.getId(), this, true));
    }
}
