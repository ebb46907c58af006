/*
 * Drives per-player crate visuals for this server build, built from NMS packets: a camera armor
 * stand the viewer looks through, a second armor stand held in punch, and a display item that can
 * be restyled, swapped and pushed. Each method fetches the controller's player, returns quietly if
 * it is gone, and builds packets for that player's handle; the entities are constructed here but
 * this code never adds them to the world. The Bukkit wrappers of those entities are stored in the
 * inherited spectate, punch and item fields, which later calls read. So createItem must run before
 * itemOptions, changeItem, itemSetVelocity and removeItem, which otherwise return without effect.
 */
package com.eldalin.magiccrates.nms.v1_18_R1;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_18_R1.util.CraftChatMessage;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerControllerHandler extends PlayerController {

    public PlayerControllerHandler(final Player player) {
        super(player);
    }

    @Override
    public void createSpectate(final Location location) {
        final Player player = getPlayer();
        if(player == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // A fresh armor stand on the player's current world; only the coordinates, yaw and pitch
        // of the argument are applied, so the argument's own world is not consulted.
        final EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        ((EntityArmorStand)entityArmorStand).j(true);
        ((EntityArmorStand)entityArmorStand).m(true);
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The spawn packet comes first, then the metadata packet built from this stand, then the
        // camera packet pointing at it, so the camera refers to an entity the earlier packets have
        // already introduced.
        entityPlayer.b.a(new PacketPlayOutSpawnEntityLiving(entityArmorStand));
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(entityArmorStand.ae(), entityArmorStand.ai(), true));
        entityPlayer.b.a(new PacketPlayOutCamera(entityArmorStand));
        // The wrapper is kept so removeSpectate can build the destroy packet from its entity id.
        this.spectate = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        final Player player = getPlayer();
        if(player == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(spectate.getEntityId()));
        // A camera packet with the player's own handle points the view back at the player once the
        // stand is destroyed; the field is then cleared.
        entityPlayer.b.a(new PacketPlayOutCamera(entityPlayer));
        this.spectate = null;
    }

    @Override
    public void createPunch(final Location location) {
        final Player player = getPlayer();
        if(player == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        final EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        ((EntityArmorStand)entityArmorStand).j(true);
        ((EntityArmorStand)entityArmorStand).m(true);
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.b.a(new PacketPlayOutSpawnEntityLiving(entityArmorStand));
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(entityArmorStand.ae(), entityArmorStand.ai(), true));
        this.punch = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        final Player player = getPlayer();
        if(player == null) return;
        // Unlike removeSpectate, this returns early when no punch stand is stored, so a second
        // call does nothing.
        if(this.punch == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(punch.getEntityId()));
        this.punch = null;
    }

    @Override
    public void createItem(final Location location, final ItemReward itemReward) {
        final Player player = getPlayer();
        if(player == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        final EntityItem item = new EntityItem(EntityTypes.Q, ((CraftWorld) player.getWorld()).getHandle());
        item.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        item.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.a(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        // The spawn packet carries the extra value 2 alongside the item, and the metadata packet
        // follows so the preview stack and name apply to an entity already spawned.
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(item, 2));
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(item.ae(), item.ai(), true));
        // Any earlier item reference is overwritten here without a destroy packet being built for
        // it.
        this.item = (Item) item.getBukkitEntity();
    }

    @SuppressWarnings("all")
    @Override
    public void itemOptions(final AnimationReward animationReward) {
        final Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Works on the NMS entity behind the stored wrapper rather than a new one, so the change
        // applies to the item already spawned.
        final EntityItem item = (EntityItem) ((CraftItem)this.item).getHandle();
        switch (animationReward) {
            case LAUNCH:
            case LAUNCH_SORT:
                item.e(false);
                break;
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            case FLOAT_SORT:
            case FLOAT:
                item.e(true);
                break;
        }
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(item.ae(), item.ai(), true));
    }

    @Override
    public void changeItem(final ItemReward itemReward) {
        final Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        final EntityItem item = (EntityItem) ((CraftItem)this.item).getHandle();
        item.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.a(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(item.ae(), item.ai(), true));
        this.item = (Item) item.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        final Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The destroy packet uses the stored wrapper's entity id; clearing the field makes later
        // item calls return early until createItem runs again.
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(item.getEntityId()));
        this.item = null;
    }

    @Override
    public void itemSetVelocity(final Location target, final float force) {
        // A null target is logged and ignored before the player is even looked up.
        if (target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        final Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        Entity entityItem = ((CraftItem)this.item).getHandle();
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();
        Vector direction = targetPos.subtract(pos);
        item.setVelocity(direction.normalize().multiply(force));
        // The velocity packet reads from the same NMS entity the wrapper just updated, so it
        // carries the new velocity.
        entityPlayer.b.a(new PacketPlayOutEntityVelocity(entityItem));
    }
}
