// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata): the entity's flags, name and item as they are when built.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata extends Packet {
    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) { super("id=" + id + watcher.getEntity().metadata()); }
}
