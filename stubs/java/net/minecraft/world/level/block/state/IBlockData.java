// Stand-in for the server internals (net.minecraft.world.level.block.state.IBlockData): a block state of one material; getBlock() (17) and b() (18+) give its block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

import org.bukkit.Material;

public class IBlockData {
    protected final Material material;

    public IBlockData(Material material) {
        this.material = material;
    }

    public Block getBlock() { return new Block(material); }
    public Block b() { return new Block(material); }

    @Override
    public String toString() { return String.valueOf(material); }
}
