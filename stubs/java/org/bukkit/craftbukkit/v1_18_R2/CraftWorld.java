// Stand-in for the server internals (org.bukkit.craftbukkit.v1_18_R2.CraftWorld): a stand-in world with its NMS handle and this version's blocks.
package org.bukkit.craftbukkit.v1_18_R2;

import net.minecraft.server.level.WorldServer;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.craftbukkit.v1_18_R2.block.CraftBlock;

public class CraftWorld extends StandInWorld {
    private final WorldServer handle = new WorldServer(this);

    public CraftWorld(String name) { super(name); }
    public WorldServer getHandle() { return handle; }
    @Override protected Block newBlock(int x, int y, int z) { return new CraftBlock(this, x, y, z); }
}
