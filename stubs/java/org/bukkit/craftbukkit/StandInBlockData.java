// Stand-in for the server's block data (implements org.bukkit.block.data.BlockData), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class StandInBlockData implements BlockData {
    private final Material material;

    public StandInBlockData(Material material) {
        this.material = material;
    }

    @Override public Material getMaterial() { return material; }
    /**
     * No bracketed block states here, unlike a real server's string.
     */
    @Override public String getAsString() { return "minecraft:" + material.name().toLowerCase(Locale.ROOT); }
    @Override public boolean equals(Object o) { return o instanceof BlockData && ((BlockData) o).getMaterial() == material; }
    @Override public int hashCode() { return material.hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + "{" + getAsString() + "}"; }
}
