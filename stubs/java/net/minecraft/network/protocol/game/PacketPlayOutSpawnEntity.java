// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity): spawns an entity on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutSpawnEntity extends Packet {
    public PacketPlayOutSpawnEntity(Entity entity) { super(entity.spawnData()); }
    public PacketPlayOutSpawnEntity(Entity entity, int data) { super(entity.spawnData() + " data=" + data); }
}
