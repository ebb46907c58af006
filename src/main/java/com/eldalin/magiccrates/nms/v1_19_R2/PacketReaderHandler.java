/*
 * Adds a decoder after the player's "decoder" pipeline stage that forwards each use-entity packet
 * unchanged and inspects it. read turns attack packets, and every fourth other packet, into
 * UnknownEntityInteractEvent calls run on the main server thread through the MagicCrates plugin.
 * inject must run before any events appear.
 */
package com.eldalin.magiccrates.nms.v1_19_R2;

import com.eldalin.magiccrates.api.Action;
import com.eldalin.magiccrates.events.UnknownEntityInteractEvent;
import com.eldalin.magiccrates.nms.PacketReader;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayInUseEntity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PacketReaderHandler extends PacketReader {
    protected final Player player;
    /**
     * Non-attack packets seen since the last INTERACT; between packets it stays within 0 to 3.
     */
    protected int count = 0;

    public PacketReaderHandler(Player player){
        this.player = player;
    }

    /**
     * Returns false and changes nothing when "PIMagicCrates" is already in the pipeline, so
     * repeated calls add at most one handler.
     */
    public boolean inject(){
        CraftPlayer craftPlayer = (CraftPlayer) player;
        Channel channel = craftPlayer.getHandle().b.b.m;
        if(channel.pipeline().get("PIMagicCrates") != null) return false;
        channel.pipeline().addAfter("decoder", "PIMagicCrates", new MessageToMessageDecoder<PacketPlayInUseEntity>() {
            @Override
            protected void decode(ChannelHandlerContext ctx, PacketPlayInUseEntity msg, List<Object> out) throws Exception {
                // The packet goes on down the pipeline as is; this handler only observes it.
                out.add(msg);
                read(msg);
            }
        });
        return true;
    }

    private void read(PacketPlayInUseEntity packetPlayInUseEntity) {
        // If no plugin named "MagicCrates" is found, the packet raises no event.
        Plugin plugin = Bukkit.getPluginManager().getPlugin("MagicCrates");
        if(plugin == null) return;
        Object action = getValue(packetPlayInUseEntity, "b");
        int entityID = (int) getValue(packetPlayInUseEntity, "a");
        // the attack action is the packet's first anonymous action class ($1)
        if(action.toString().split("\\$")[1].charAt(0) == '1'){
            // decode runs on the Netty thread, and Bukkit events are fired from the main thread,
            // so the call is handed to runTask.
            new BukkitRunnable(){
                @Override
                public void run() {
                    Bukkit.getPluginManager().callEvent(new UnknownEntityInteractEvent(player, entityID, Action.ATTACK));
                }
            }.runTask(plugin);
            // Attack packets return here and never change count.
            return;
        }
        // Non-attack packets are counted per handler; INTERACT is raised on the one that brings
        // count to 4, and the count starts over.
        count++;
        // Example: four non-attack packets give count 1, 2, 3, 4; the fourth resets it to 0 and
        // fires one INTERACT with its own entity id, while packets 1 to 3 raise nothing.
        if(count == 4){
            count = 0;
            new BukkitRunnable(){
                @Override
                public void run()
                {
                    Bukkit.getPluginManager().callEvent(new UnknownEntityInteractEvent(player, entityID, Action.INTERACT));
                }
            }.runTask(plugin);
        }
    }
}
