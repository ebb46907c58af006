// Stand-in for the server internals (org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer): a stand-in player owning its EntityPlayer; useEntity feeds a use-entity packet into its channel.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.UUID;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.network.protocol.game.PacketPlayInUseEntity;

import org.bukkit.craftbukkit.StandInPlayer;

public class CraftPlayer extends StandInPlayer implements CraftEntity {
    private final EntityPlayer handle = new EntityPlayer(this);

    public CraftPlayer(String name, UUID uuid) { super(name, uuid); }
    @Override public EntityPlayer getHandle() { return handle; }
    @Override public void useEntity(int entityId, boolean attack) { handle.b.b.receive(new PacketPlayInUseEntity(entityId, attack)); }
}
