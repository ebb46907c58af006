// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutEntityHeadRotation): head yaw in 1/256 turns.
package net.minecraft.server.v1_16_R3;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityHeadRotation extends Packet {
    public PacketPlayOutEntityHeadRotation(Entity entity, byte yaw) { super("id=" + entity.shared().getId() + " yaw=" + yaw); }
}
