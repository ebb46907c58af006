// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutMount): vehicle and passengers, read from a serializer by a().
package net.minecraft.server.v1_16_R3;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutMount extends Packet {
    public PacketPlayOutMount() { super("vehicle=0 passengers=[]"); }

    public void a(PacketDataSerializer serializer) throws IOException {
        data = "vehicle=" + serializer.readInt() + " passengers=" + Arrays.toString(serializer.readIntArray());
    }
}
