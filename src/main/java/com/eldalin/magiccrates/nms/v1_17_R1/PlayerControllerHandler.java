/*
 * Drives one player's crate animation by sending packets that spawn, update and destroy entities
 * only this player is told about: an invisible armor stand the camera is switched to, a second
 * invisible armor stand, and a dropped item showing a reward preview with its name. The entities
 * are built against the player's current world but never added to it here. Each create method
 * stores the Bukkit wrapper in the inherited spectate, punch or item field, and the matching
 * update or remove method reads that field. The item calls expect createItem to run first;
 * itemOptions, changeItem, itemSetVelocity and removeItem return early while item is null. Every
 * method returns without action when getPlayer() yields null.
 */
package com.eldalin.magiccrates.nms.v1_17_R1;

import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.nms.PlayerController;

import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_17_R1.util.CraftChatMessage;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerControllerHandler extends PlayerController {

    public PlayerControllerHandler(Player owner) {
        super(owner);
    }

    @Override
    public void createSpectate(Location location) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // A fresh entity object gets its own id, which the metadata and camera packets below use
        // to refer to it.
        EntityArmorStand e = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        e.setInvisible(true);
        e.setInvulnerable(true);
        e.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.b.sendPacket(new PacketPlayOutSpawnEntityLiving(e));
        // Metadata follows the spawn packet so the client already knows the entity when its flags,
        // such as the invisibility set above, arrive.
        entityPlayer.b.sendPacket(new PacketPlayOutEntityMetadata(e.getId(), e.getDataWatcher(), true));
        // Switching the camera to the stand makes the player view from the given location's
        // position, yaw and pitch.
        entityPlayer.b.sendPacket(new PacketPlayOutCamera(e));
        // Kept so removeSpectate can send the destroy packet for this id.
        spectate = (ArmorStand) e.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The stand is destroyed first, then the camera goes back to the player's own entity, and
        // the field is cleared so a later createSpectate starts fresh.
        entityPlayer.b.sendPacket(new PacketPlayOutEntityDestroy(spectate.getEntityId()));
        entityPlayer.b.sendPacket(new PacketPlayOutCamera(entityPlayer));
        spectate = null;
    }

    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Built the same way as the spectate stand, but no camera packet is sent and the wrapper
        // goes into punch instead.
        EntityArmorStand e = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        e.setInvisible(true);
        e.setInvulnerable(true);
        e.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.b.sendPacket(new PacketPlayOutSpawnEntityLiving(e));
        entityPlayer.b.sendPacket(new PacketPlayOutEntityMetadata(e.getId(), e.getDataWatcher(), true));
        punch = (ArmorStand) e.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if (player == null) return;
        // The null check lets removePunch be called again, or before createPunch, without sending
        // anything.
        if (punch == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.b.sendPacket(new PacketPlayOutEntityDestroy(punch.getEntityId()));
        punch = null;
    }

    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem e = new EntityItem(EntityTypes.Q, ((CraftWorld) player.getWorld()).getHandle());
        e.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The client sees a copy of the reward's preview stack, with the reward name shown above
        // it because of the next two lines.
        e.setItemStack(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        e.setCustomName(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        e.setCustomNameVisible(true);
        entityPlayer.b.sendPacket(new PacketPlayOutSpawnEntity(e, 2));
        entityPlayer.b.sendPacket(new PacketPlayOutEntityMetadata(e.getId(), e.getDataWatcher(), true));
        // Stored so the later item methods can reach the same handle and entity id.
        item = (Item) e.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem e = (EntityItem) ((CraftItem) item).getHandle();
        // LAUNCH and LAUNCH_SORT leave gravity on so the item falls after a velocity push; the
        // four FLOAT kinds turn it off so it hangs in place. Any other value keeps the current
        // flag, yet the metadata packet is still sent.
        switch (animationReward) {
            case LAUNCH:
            case LAUNCH_SORT:
                e.setNoGravity(false);
                break;
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            case FLOAT_SORT:
            case FLOAT:
                e.setNoGravity(true);
                break;
        }
        entityPlayer.b.sendPacket(new PacketPlayOutEntityMetadata(e.getId(), e.getDataWatcher(), true));
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem e = (EntityItem) ((CraftItem) item).getHandle();
        // The existing entity is updated in place, so the client swaps the preview and name
        // through one metadata packet instead of a respawn.
        e.setItemStack(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        e.setCustomName(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        e.setCustomNameVisible(true);
        entityPlayer.b.sendPacket(new PacketPlayOutEntityMetadata(e.getId(), e.getDataWatcher(), true));
        item = (Item) e.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.b.sendPacket(new PacketPlayOutEntityDestroy(item.getEntityId()));
        item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float force) {
        // The target is checked before the player, and a null target is logged as a warning rather
        // than thrown.
        if (target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        Entity entityItem = ((CraftItem) item).getHandle();
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();
        // The push points from the item toward the target and is scaled to force. Example: item at
        // (0,0,0), target (3,4,0), force 2 gives direction (3,4,0), normalized (0.6,0.8,0),
        // velocity (1.2,1.6,0).
        Vector direction = targetPos.subtract(pos);
        item.setVelocity(direction.normalize().multiply(force));
        // The packet is built from the handle after setVelocity so it carries the motion just set.
        entityPlayer.b.sendPacket(new PacketPlayOutEntityVelocity(entityItem));
    }
}
