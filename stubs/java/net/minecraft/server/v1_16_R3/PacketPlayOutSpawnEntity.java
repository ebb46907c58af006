// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntity).
package net.minecraft.server.v1_16_R3;

/**
 * On the server this class extends nothing and implements Packet.
 */
public class PacketPlayOutSpawnEntity extends net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity {
    public PacketPlayOutSpawnEntity(Entity entity, int data) { super(entity.shared(), data); }
}
