// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo, 1.17-1.19.2): a tab-list update; field b is its entry list.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.level.EnumGamemode;

public class PacketPlayOutPlayerInfo extends Packet {
    private final EnumPlayerInfoAction a;
    private List<PlayerInfoData> b = new ArrayList<>();

    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
        super("");
        this.a = action;
        // Latency is fixed at 0 in this stub, where the real packet takes each player's own ping.
        for (EntityPlayer player : players)
            b.add(new PlayerInfoData(player.getProfile(), 0, EnumGamemode.of(player.getBukkitEntity().getGameMode()), player.listName));
    }

    @Override
    public String toString() { return getClass().getSimpleName() + " " + a + " " + b; }

    public enum EnumPlayerInfoAction {
        b;

        @Override
        public String toString() { return "UPDATE_GAME_MODE"; }
    }

    public static class PlayerInfoData {
        private final String text;

        public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gameMode, IChatBaseComponent listName) {
            this.text = profile.getName() + " " + gameMode + " latency=" + latency + (listName == null ? "" : " listName=" + listName);
        }

        public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gameMode, IChatBaseComponent listName, Object chatKey) {
            this(profile, latency, gameMode, listName);
        }

        @Override
        public String toString() { return text; }
    }
}
