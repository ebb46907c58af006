// Stand-in for the server internals (net.minecraft.network.protocol.Packet): base of every outgoing packet of all versions; prints its simple name and the data captured when built.
package net.minecraft.network.protocol;

public abstract class Packet {
    protected String data;

    protected Packet(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + data;
    }
}
