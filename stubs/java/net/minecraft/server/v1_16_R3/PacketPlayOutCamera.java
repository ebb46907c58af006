// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutCamera).
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutCamera extends net.minecraft.network.protocol.game.PacketPlayOutCamera {
    public PacketPlayOutCamera(Entity entity) { super(entity.shared()); }
}
