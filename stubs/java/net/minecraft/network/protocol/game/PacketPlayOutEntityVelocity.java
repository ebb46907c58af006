// Stand-in for the server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity): the entity's motion when built.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

import org.bukkit.util.Vector;

public class PacketPlayOutEntityVelocity extends Packet {
    public PacketPlayOutEntityVelocity(Entity entity) { super(describe(entity)); }

    private static String describe(Entity entity) {
        Vector motion = entity.getMot();
        // Unlike the real packet, motion is not clamped to ±3.9.
        return "id=" + entity.getId() + " motion=" + Entity.round(motion.getX()) + "," + Entity.round(motion.getY()) + "," + Entity.round(motion.getZ());
    }
}
