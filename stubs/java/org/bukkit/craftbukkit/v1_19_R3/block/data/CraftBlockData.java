// Stand-in for the server internals (org.bukkit.craftbukkit.v1_19_R3.block.data.CraftBlockData): stand-in block data with its NMS state.
package org.bukkit.craftbukkit.v1_19_R3.block.data;

import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInBlockData;

public class CraftBlockData extends StandInBlockData {
    public CraftBlockData(Material material) { super(material); }
    public IBlockData getState() { return new IBlockData(getMaterial()); }
}
