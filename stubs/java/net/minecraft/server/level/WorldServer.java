// Stand-in for the server internals (net.minecraft.server.level.WorldServer): the NMS handle of a Bukkit world.
package net.minecraft.server.level;

import org.bukkit.World;

public class WorldServer {
    private final World world;

    public WorldServer(World world) {
        this.world = world;
    }

    public World getWorld() { return world; }
}
