// Stand-in for the server internals (net.minecraft.server.v1_16_R3.IBlockData).
package net.minecraft.server.v1_16_R3;

import org.bukkit.Material;

public class IBlockData extends net.minecraft.world.level.block.state.IBlockData {
    public IBlockData(Material material) { super(material); }

    /**
     * Builds a new Block on each call, where the server returns its one shared block instance.
     */
    @Override
    public Block getBlock() { return new Block(material); }
}
