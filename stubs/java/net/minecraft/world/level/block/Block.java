// Stand-in for the server internals (net.minecraft.world.level.block.Block): a block kind, named by its Bukkit material.
package net.minecraft.world.level.block;

import org.bukkit.Material;

public class Block {
    private final Material material;

    public Block(Material material) {
        this.material = material;
    }

    @Override
    public String toString() { return String.valueOf(material); }
}
