// Stand-in for the server internals (net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket, 1.19.3+): a tab-list update; field b is its entry list (no accessible field a, so a stays the nested type).
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.entity.Player;

public class ClientboundPlayerInfoUpdatePacket extends Packet {
    private final a a;
    private List<b> b = new ArrayList<>();

    public ClientboundPlayerInfoUpdatePacket(a action, EntityPlayer player) {
        super("");
        this.a = action;
        Player bukkit = player.getBukkitEntity();
        // Latency is fixed at 0 and listed at true in this stub, where the real packet takes the
        // player's own values.
        b.add(new b(bukkit.getUniqueId(), player.getProfile(), true, 0, EnumGamemode.of(bukkit.getGameMode()), player.listName, null));
    }

    @Override
    public String toString() { return getClass().getSimpleName() + " " + a + " " + b; }

    public enum a {
        c;

        @Override
        public String toString() { return "UPDATE_GAME_MODE"; }
    }

    public static class b {
        private final String text;

        public b(UUID id, GameProfile profile, boolean listed, int latency, EnumGamemode gameMode, IChatBaseComponent listName, Object chatSession) {
            this.text = profile.getName() + " " + gameMode + " latency=" + latency + " listed=" + listed + (listName == null ? "" : " listName=" + listName);
        }

        @Override
        public String toString() { return text; }
    }
}
