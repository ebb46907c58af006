// Stand-in for the server internals (net.minecraft.server.v1_16_R3.PacketPlayOutPlayerInfo): a tab-list update; field b is its entry list.
package net.minecraft.server.v1_16_R3;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutPlayerInfo extends Packet {
    private final EnumPlayerInfoAction a;
    private List<PlayerInfoData> b = new ArrayList<>();

    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
        super("");
        this.a = action;
        // Latency is fixed at 0 here, where the server's packet takes each player's ping.
        for (EntityPlayer player : players)
            b.add(new PlayerInfoData(player.getProfile(), 0, EnumGamemode.valueOf(player.getBukkitEntity().getGameMode().name()), player.listName));
    }

    @Override
    public String toString() { return getClass().getSimpleName() + " " + a + " " + b; }

    public enum EnumPlayerInfoAction { UPDATE_GAME_MODE }

    public static class PlayerInfoData {
        private final String text;

        public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gameMode, IChatBaseComponent listName) {
            this.text = profile.getName() + " " + gameMode + " latency=" + latency + (listName == null ? "" : " listName=" + listName);
        }

        @Override
        public String toString() { return text; }
    }
}
