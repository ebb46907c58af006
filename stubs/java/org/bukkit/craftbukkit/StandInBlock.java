// Stand-in for the server's blocks (implements org.bukkit.block.Block), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** A view of one position; type and metadata live in the world, so every Block object for a position agrees. */
public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.getType(x, y, z); }
    @Override public void setType(Material type) { world.setType(x, y, z, type); }
    /**
     * Built from the material alone, so block states such as facing are lost, unlike on a real
     * server.
     */
    @Override public BlockData getBlockData() { return Bukkit.createBlockData(getType()); }
    @Override public void setMetadata(String key, MetadataValue value) { world.blockMetadata(x, y, z).set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return world.blockMetadata(x, y, z).get(key); }
    @Override public boolean hasMetadata(String key) { return world.blockMetadata(x, y, z).has(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { world.blockMetadata(x, y, z).remove(key, plugin); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInBlock)) return false;
        StandInBlock b = (StandInBlock) o;
        return world == b.world && x == b.x && y == b.y && z == b.z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }
}
