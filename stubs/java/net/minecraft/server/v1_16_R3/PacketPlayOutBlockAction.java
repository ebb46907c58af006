// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutBlockAction).
package net.minecraft.server.v1_16_R3;

/**
 * On the server this class extends nothing and implements Packet.
 */
public class PacketPlayOutBlockAction extends net.minecraft.network.protocol.game.PacketPlayOutBlockAction {
    public PacketPlayOutBlockAction(BlockPosition position, Block block, int action, int param) { super(position, block, action, param); }
}
