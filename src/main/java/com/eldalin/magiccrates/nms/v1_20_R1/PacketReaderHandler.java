package com.eldalin.magiccrates.nms.v1_20_R1;

import com.eldalin.magiccrates.api.Action;
import com.eldalin.magiccrates.events.UnknownEntityInteractEvent;
import com.eldalin.magiccrates.nms.PacketReader;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayInUseEntity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Watches one player's incoming entity-use packets and turns them into UnknownEntityInteractEvent
 * calls on the main thread.
 */
public class PacketReaderHandler extends PacketReader {
    protected final Player player;
    protected int count = 0;

    public PacketReaderHandler(Player player) {
        this.player = player;
    }

    @Override
    public boolean inject() {
        CraftPlayer craftPlayer = (CraftPlayer) player;
        Channel channel = craftPlayer.getHandle().c.h.m;
        // The fixed handler name keeps a second inject on the same channel from adding another
        // handler.
        if (channel.pipeline().get("PIMagicCrates") != null) return false;
        channel.pipeline().addAfter("decoder", "PIMagicCrates", new MessageToMessageDecoder<PacketPlayInUseEntity>() {
            @Override
            protected void decode(ChannelHandlerContext ctx, PacketPlayInUseEntity msg, List<Object> out) throws Exception {
                // Forwarded first, so the server still handles the packet.
                out.add(msg);
                read(msg);
            }
        });
        return true;
    }

    /**
     * Runs on the network thread; events are scheduled onto the main thread with runTask.
     */
    private void read(PacketPlayInUseEntity packetPlayInUseEntity) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("MagicCrates");
        if (plugin == null) return;
        Object action = getValue(packetPlayInUseEntity, "b");
        int entityID = (int) getValue(packetPlayInUseEntity, "a");
        // the attack action is the packet's first anonymous action class ($1)
        if (action.toString().split("\\$")[1].charAt(0) == '1') {
            new BukkitRunnable() {
                @Override
                public void run() {
                    Bukkit.getPluginManager().callEvent(new UnknownEntityInteractEvent(player, entityID, Action.ATTACK));
                }
            }.runTask(plugin);
            return;
        }
        // Only non-attack packets are counted; every fourth fires INTERACT and resets the count.
        count++;
        if (count == 4) {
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
