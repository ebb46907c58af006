/*
 * Runs a per-player crate animation by building NMS entities and sending their spawn, refresh,
 * teleport, camera, velocity and destroy packets only to that player's client. The create methods
 * store the Bukkit view of each entity in the inherited spectate, punch and item fields, and the
 * later methods read those fields back. createItem must therefore run before itemOptions,
 * changeItem, itemSetVelocity or removeItem can act. Each animation method returns early when
 * getPlayer yields null.
 */
package com.eldalin.magiccrates.nms.v1_19_R2;

import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.nms.PlayerController;

import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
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
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // The stand is built in the player's current world and gets its entity id at construction.
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        entityArmorStand.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The spawn packet is sent first so that the refresh, teleport and camera packets after it
        // name an entity the client already has.
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        net.minecraft.world.entity.decoration.EntityArmorStand finalEntityArmorStand = entityArmorStand;
        entityArmorStand.al().refresh(entityPlayer);
        entityPlayer.b.a(new PacketPlayOutEntityTeleport(finalEntityArmorStand));
        // The client now views from the stand until removeSpectate sends a camera packet naming
        // the player.
        entityPlayer.b.a(new PacketPlayOutCamera(finalEntityArmorStand));
        // Kept so removeSpectate can destroy the stand by its entity id.
        spectate = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if(player == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // Precondition: createSpectate has run, because spectate supplies the id to destroy.
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(spectate.getEntityId()));
        // A camera packet naming the player's own handle returns the normal view.
        entityPlayer.b.a(new PacketPlayOutCamera(entityPlayer));
        spectate = null;
    }

    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if(player == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // Unlike the spectate stand, this one gets no teleport or camera packet; it is only
        // spawned and refreshed.
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        entityArmorStand.al().refresh(entityPlayer);
        // Kept so removePunch can send the destroy packet for this id.
        punch = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if(player == null) return;
        if(punch == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // The reference is cleared afterwards, so a second call does nothing.
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(punch.getEntityId()));
        punch = null;
    }

    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.item.EntityItem item = new net.minecraft.world.entity.item.EntityItem(EntityTypes.U, ((CraftWorld)player.getWorld()).getHandle());
        item.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The displayed stack is an NMS copy of the reward preview, so later changes to the
        // preview don't reach the entity.
        item.a(org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.b(org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(item, 2));
        item.al().refresh(entityPlayer);
        // The later item methods get the NMS entity back from this field through
        // CraftItem.getHandle.
        this.item = (org.bukkit.entity.Item) item.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.item.EntityItem item = (EntityItem) ((CraftItem) this.item).getHandle();
        // Float variants pass true to e and launch variants pass false; values not listed skip the
        // switch but are still refreshed.
        switch (animationReward){
            case FLOAT:
            case FLOAT_SORT:
            case FLOAT_STATIC_SORT:
            case FLOAT_STATIC:
                item.e(true);
                break;
            case LAUNCH:
            case LAUNCH_SORT:
                item.e(false);
                break;
        }
        item.al().refresh(entityPlayer);
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.item.EntityItem item = (EntityItem) ((CraftItem) this.item).getHandle();
        // The same entity is updated in place and keeps its entity id; no new spawn packet is
        // sent, so the change reaches the client only through the refresh below.
        item.a(org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.b(org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        item.al().refresh(entityPlayer);
        this.item = (org.bukkit.entity.Item) item.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(item.getEntityId()));
        // After this, the item methods return early until createItem runs again.
        item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float force) {
        // A null target is logged and skipped before the player or item is checked.
        if(target == null){
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        Entity entityItem = ((CraftItem)item).getHandle();
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();
        // Example: item at (0, 64, 0) and target at (3, 68, 0) give direction (3, 4, 0) of length
        // 5, which normalises to (0.6, 0.8, 0) and with force 2 becomes (1.2, 1.6, 0); the speed
        // equals force at any distance.
        Vector direction = targetPos.subtract(pos);
        item.setVelocity(direction.normalize().multiply(force));
        // The velocity packet is built from the same handle, so it sends the value just set to
        // this player.
        entityPlayer.b.a(new PacketPlayOutEntityVelocity(entityItem));
    }
}
