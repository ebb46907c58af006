/*
 * Listens on a player's network pipeline and turns incoming use-entity packets into
 * UnknownEntityInteractEvent calls. inject places a decoder right after the pipeline's "decoder"
 * stage. That decoder forwards each packet unchanged and hands it to read, which fires the event
 * on the main server thread: at once for attacks, and only on a counted subset of other uses.
 */
package com.eldalin.magiccrates.nms.v1_16_R3;

import com.eldalin.magiccrates.api.Action;
import com.eldalin.magiccrates.events.UnknownEntityInteractEvent;
import com.eldalin.magiccrates.nms.PacketReader;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import net.minecraft.server.v1_16_R3.PacketPlayInUseEntity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PacketReaderHandler extends PacketReader {
    protected final Player player;
    /**
     * Counts this player's non-attack packets; attack packets leave it unchanged.
     */
    protected int count = 0;

    public PacketReaderHandler(Player player) {
        this.player = player;
    }

    @Override
    public boolean inject() {
        final CraftPlayer craftPlayer = (CraftPlayer) this.player;
        final Channel channel = craftPlayer.getHandle().playerConnection.networkManager.channel;
        // A handler already under this name means injection has happened, so a second call adds
        // nothing and returns false.
        if (channel.pipeline().get("PIMagicCrates") != null) return false;
        channel.pipeline().addAfter("decoder", "PIMagicCrates", new MessageToMessageDecoder<PacketPlayInUseEntity>() {
            @Override
            protected void decode(ChannelHandlerContext ctx, PacketPlayInUseEntity msg, List<Object> out) throws Exception {
                // The packet is passed on before it is inspected, so the server still handles it
                // as usual.
                out.add(msg);
                read(msg);
            }
        });
        return true;
    }

    private void read(final PacketPlayInUseEntity packetPlayInUseEntity) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("MagicCrates");
        if(plugin == null) return;
        // The entity id is read by reflection from the packet's field "a". It is held in a local
        // so both scheduled tasks can capture it.
        int entityID = (int) getValue(packetPlayInUseEntity, "a");
        if(packetPlayInUseEntity.b() == PacketPlayInUseEntity.EnumEntityUseAction.ATTACK){
            // decode runs on the network thread, so runTask defers the event call to the main
            // thread.
            new BukkitRunnable() {
                @Override
                public void run() {
                    Bukkit.getPluginManager().callEvent(new UnknownEntityInteractEvent(player, entityID, Action.ATTACK));
                }
            }.runTask(plugin);
            return;
        }
        // INTERACT is raised on every fourth non-attack packet, then the count starts over.
        count++;
        if(count == 4){
            count = 0;
            new BukkitRunnable() {
                @Override
                public void run() {
                   Bukkit.getPluginManager().callEvent(new UnknownEntityInteractEvent(player, entityID, Action.INTERACT));
                }
            }.runTask(plugin);
        }
    }
}
