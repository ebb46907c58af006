// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutEntityVelocity).
package net.minecraft.server.v1_16_R3;

/**
 * On the server this class extends nothing and implements Packet.
 */
public class PacketPlayOutEntityVelocity extends net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity {
    public PacketPlayOutEntityVelocity(Entity entity) { super(entity.shared()); }
}
