// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata).
package net.minecraft.server.v1_16_R3;

import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata extends net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata {
    /**
     * The flag is ignored here; on the server, false sends only changed values.
     */
    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) { super(id, watcher, all); }
}
