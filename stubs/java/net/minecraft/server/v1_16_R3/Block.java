// Stand-in for the server internals (net.minecraft.server.v1_16_R3.Block).
package net.minecraft.server.v1_16_R3;

import org.bukkit.Material;

public class Block extends net.minecraft.world.level.block.Block {
    public Block(Material material) { super(material); }
}
