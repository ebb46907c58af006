/*
 * Builds the packet-only entities behind a crate animation for one player. Each create method
 * makes a server entity object without adding it to the world. It sends that player alone the
 * spawn and metadata packets (plus head rotation for stands) and keeps the Bukkit view in the
 * base-class field. The remove methods send a destroy packet and clear that field. createSpectate
 * also moves the camera to its stand, createPunch mounts its stand on the player, and the item
 * methods change metadata or velocity and resend it. Each method returns early when getPlayer
 * yields null.
 */
package com.eldalin.magiccrates.nms.v1_16_R3;

import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.nms.PlayerController;

import io.netty.buffer.Unpooled;

import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityItem;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EntityTypes;
import net.minecraft.server.v1_16_R3.PacketDataSerializer;
import net.minecraft.server.v1_16_R3.PacketPlayOutCamera;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityVelocity;
import net.minecraft.server.v1_16_R3.PacketPlayOutMount;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntityLiving;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_16_R3.util.CraftChatMessage;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerControllerHandler extends PlayerController {

    public PlayerControllerHandler(Player player) {
        super(player);
    }

    @Override
    public void createSpectate(Location location) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityArmorStand spectate = new EntityArmorStand(EntityTypes.ARMOR_STAND, ((CraftWorld) player.getWorld()).getHandle());
        spectate.setInvisible(true);
        // Converts degrees into the 256-step byte angle the head-rotation packet carries. For
        // example, 90 becomes 64, and 270 becomes 192, which the byte cast wraps to -64, the same
        // heading.
        float yaw = location.getYaw() * 256.0F / 360.0F;
        float pitch = location.getPitch() * 256.0F / 360.0F;
        // setPositionRotation takes the raw degrees; only the head packet needs the byte form.
        spectate.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutSpawnEntityLiving(spectate));
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityHeadRotation(spectate, (byte) (int) yaw));
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityMetadata(spectate.getId(), spectate.getDataWatcher(), true));
        // The camera packet makes the client view the world from the invisible stand.
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutCamera(spectate));
        this.spectate = (ArmorStand) spectate.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityDestroy(spectate.getEntityId()));
        // Naming the player's own entity as camera target returns the view to normal.
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutCamera(entityPlayer));
        this.spectate = null;
    }

    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityArmorStand punch = new EntityArmorStand(EntityTypes.ARMOR_STAND, ((CraftWorld) player.getWorld()).getHandle());
        punch.setInvisible(true);
        float yaw = location.getYaw() * 256.0F / 360.0F;
        float pitch = location.getPitch() * 256.0F / 360.0F;
        punch.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutSpawnEntityLiving(punch));
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityHeadRotation(punch, (byte) (int) yaw));
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityMetadata(punch.getId(), punch.getDataWatcher(), true));

        // The mount packet is filled by writing its fields into a buffer in wire order (vehicle
        // id, then the passenger id array) and letting the packet read that buffer back. The
        // player is the vehicle and the stand its only passenger.
        PacketPlayOutMount mount = new PacketPlayOutMount();
        createDataSerializer(serializer -> {
            serializer.d(entityPlayer.getId());
            serializer.a(new int[] {punch.getId()});
            mount.a(serializer);
            return null;
        });
        entityPlayer.playerConnection.sendPacket(mount);
        this.punch = (ArmorStand) punch.getBukkitEntity();
    }

    /**
     * Like a Function, but allowed to throw checked exceptions, so serializer calls fit in a
     * lambda.
     */
    private interface UnsafeFunction<K, T> {

        T apply(K input) throws Exception;
    }

    /**
     * Runs the callback on a fresh unpooled buffer and releases the buffer in finally, whether the
     * callback returns or throws. An exception is printed, and the result is then null.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback) {
        PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());
        T result = null;
        try {
            result = callback.apply(serializer);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            serializer.release();
        }
        return result;
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if(player == null) return;
        if(this.punch == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityDestroy(punch.getEntityId()));
        this.punch = null;
    }

    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = new EntityItem(EntityTypes.ITEM, ((CraftWorld) player.getWorld()).getHandle());
        item.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // asNMSCopy gives the entity its own copy of the preview stack, and the reward name
        // becomes a visible nametag.
        item.setItemStack(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.setCustomName(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.setCustomNameVisible(true);
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutSpawnEntity(item, 2));
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityMetadata(item.getId(), item.getDataWatcher(), true));
        // Keeping the Bukkit view lets later calls reach the same server object through getHandle.
        this.item = (Item) item.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The stored Bukkit view is unwrapped to the server entity so its flags can be changed and
        // re-sent.
        EntityItem item = (EntityItem) ((CraftItem) this.item).getHandle();
        // Launch styles keep gravity, so the item falls after itemSetVelocity. Float styles turn
        // gravity off, so the item hangs in place. A value not listed leaves the flag unchanged,
        // but the metadata is still sent.
        switch (animationReward){
            case LAUNCH:
            case LAUNCH_SORT:
                item.setNoGravity(false);
                break;
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            case FLOAT_SORT:
            case FLOAT:
                item.setNoGravity(true);
                break;
        }
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityMetadata(item.getId(), item.getDataWatcher(), true));
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = (EntityItem) ((CraftItem) this.item).getHandle();
        // Swaps the shown stack and nametag on the same entity id, so the client updates the item
        // in place without a new spawn.
        item.setItemStack(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.setCustomName(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.setCustomNameVisible(true);
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityMetadata(item.getId(), item.getDataWatcher(), true));
        this.item = (Item) item.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityDestroy(item.getEntityId()));
        this.item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float force) {
        // The target is checked before the player, so a null target is logged even when the player
        // is offline.
        if(target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        Entity entityItem = ((CraftItem) this.item).getHandle();
        // Direction is the target minus the item's position, normalized to length 1 and scaled by
        // force. For example, from (0,0,0) to (3,4,0) with force 0.5 gives (0.3,0.4,0).
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();

        Vector direction = targetPos.subtract(pos);
        this.item.setVelocity(direction.normalize().multiply(force));
        // The velocity is set through the Bukkit view. The velocity packet then reads it from the
        // same server entity and sends it to the player.
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutEntityVelocity(entityItem));
    }
}
