// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutCamera): points the client's camera at an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutCamera extends Packet {
    public PacketPlayOutCamera(Entity entity) { super("id=" + entity.getId()); }
}
