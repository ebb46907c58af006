// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntityLiving).
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutSpawnEntityLiving extends net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving {
    /**
     * The server's constructor takes an EntityLiving.
     */
    public PacketPlayOutSpawnEntityLiving(Entity entity) { super(entity.shared()); }
}
