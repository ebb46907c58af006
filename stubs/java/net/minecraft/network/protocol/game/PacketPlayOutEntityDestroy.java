// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy): removes entities from the client.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityDestroy extends Packet {
    public PacketPlayOutEntityDestroy(int... ids) { super("ids=" + Arrays.toString(ids)); }
}
