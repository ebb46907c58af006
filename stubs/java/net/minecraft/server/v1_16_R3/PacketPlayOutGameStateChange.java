// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutGameStateChange): d = change game mode.
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutGameStateChange extends net.minecraft.network.protocol.game.PacketPlayOutGameStateChange {
    public PacketPlayOutGameStateChange(a reason, float value) { super(reason, value); }
}
