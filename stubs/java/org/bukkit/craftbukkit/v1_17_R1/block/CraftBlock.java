// Stand-in for the server internals (org.bukkit.craftbukkit.v1_17_R1.block.CraftBlock): a stand-in block with its NMS state.
package org.bukkit.craftbukkit.v1_17_R1.block;

import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.craftbukkit.StandInBlock;
import org.bukkit.craftbukkit.StandInWorld;

public class CraftBlock extends StandInBlock {
    public CraftBlock(StandInWorld world, int x, int y, int z) { super(world, x, y, z); }
    public IBlockData getNMS() { return new IBlockData(getType()); }
}
