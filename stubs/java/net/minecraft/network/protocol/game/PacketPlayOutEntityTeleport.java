// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport): the entity's position.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityTeleport extends Packet {
    public PacketPlayOutEntityTeleport(Entity entity) { super(entity.spawnData()); }
}
