// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving): spawns a living entity on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutSpawnEntityLiving extends Packet {
    public PacketPlayOutSpawnEntityLiving(Entity entity) { super(entity.spawnData()); }
}
