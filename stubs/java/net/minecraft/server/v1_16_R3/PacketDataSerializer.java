// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketDataSerializer): writes and reads ints on a netty buffer.
package net.minecraft.server.v1_16_R3;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    private final ByteBuf buf;

    public PacketDataSerializer(ByteBuf buf) { this.buf = buf; }
    /**
     * Writes a fixed four-byte int, where the server's serializer writes a VarInt.
     */
    public PacketDataSerializer d(int value) { buf.writeInt(value); return this; }
    public PacketDataSerializer a(int[] values) { d(values.length); for (int value : values) d(value); return this; }
    public int readInt() { return buf.readInt(); }
    public int[] readIntArray() { int[] values = new int[readInt()]; for (int i = 0; i < values.length; i++) values[i] = readInt(); return values; }
    public boolean release() { return buf.release(); }
}
