// Stand-in for the server internals (net.minecraft.server.network.PlayerConnection): records each sent packet on the Bukkit player. The network manager sits under every version's field name (16: networkManager, 17/18.1/18.2: a, 19.1/19.2: b, 19.3/20.1: h, 20.2: c).
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.StandInPlayer;

public class PlayerConnection {
    public final NetworkManager networkManager, a, b, c, h;
    private final StandInPlayer player;

    public PlayerConnection(StandInPlayer player) {
        this.player = player;
        this.networkManager = this.a = this.b = this.c = this.h = new NetworkManager();
    }

    public void sendPacket(Packet packet) { player.receivePacket(packet); }
    public void a(Packet packet) { player.receivePacket(packet); }
}
