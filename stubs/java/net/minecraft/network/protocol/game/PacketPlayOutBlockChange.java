// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutBlockChange): one block state shown to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public class PacketPlayOutBlockChange extends Packet {
    public PacketPlayOutBlockChange(BlockPosition position, IBlockData state) { super(position + " state=" + state); }
}
