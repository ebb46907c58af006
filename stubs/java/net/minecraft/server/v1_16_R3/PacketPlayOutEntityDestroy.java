// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy).
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutEntityDestroy extends net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy {
    public PacketPlayOutEntityDestroy(int... ids) { super(ids); }
}
