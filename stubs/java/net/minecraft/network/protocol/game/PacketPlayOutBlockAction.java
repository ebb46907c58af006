// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutBlockAction): a block event (for chests, action 1 with the viewer count).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

public class PacketPlayOutBlockAction extends Packet {
    public PacketPlayOutBlockAction(BlockPosition position, Block block, int action, int param) { super(position + " block=" + block + " action=" + action + " param=" + param); }
}
