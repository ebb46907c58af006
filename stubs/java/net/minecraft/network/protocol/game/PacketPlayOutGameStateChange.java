// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutGameStateChange): a game-state reason (d = 3, change game mode) and its value.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutGameStateChange extends Packet {
    public static final a d = new a(3);

    public PacketPlayOutGameStateChange(a reason, float value) { super("reason=" + reason.id + " value=" + value); }

    public static class a {
        private final int id;

        public a(int id) {
            this.id = id;
        }
    }
}
