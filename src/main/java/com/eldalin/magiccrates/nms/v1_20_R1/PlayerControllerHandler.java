/*
 * Drives client-side visuals for one player's crate animation: a camera stand, a second stand kept
 * as punch, and a reward item. Each is built as a server-side entity object and shown through
 * packets passed to the player's handle via c.a. The created entities live in the inherited
 * spectate, punch and item fields, and the remove methods null a field after building a destroy
 * packet for its id. createItem must run first, because itemOptions, changeItem, removeItem and
 * itemSetVelocity return without effect while item is null. Each method does nothing once
 * getPlayer() yields null.
 */
package com.eldalin.magiccrates.nms.v1_20_R1;

import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.nms.PlayerController;

import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftChatMessage;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerControllerHandler extends PlayerController {

    public PlayerControllerHandler(Player player) {
        super(player);
    }

    @Override
    public void createSpectate(Location loc) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();

        // The stand is created in the player's current world, not loc's world, so loc only
        // supplies coordinates and angles.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());

        armorStand.j(true);
        armorStand.m(true);
        armorStand.a(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // The camera packet below names the stand by id, so it is built after the spawn packet for
        // that id.
        handlePlayer.c.a(new PacketPlayOutSpawnEntity(armorStand));

        armorStand.aj().refresh(handlePlayer);
        handlePlayer.c.a(new PacketPlayOutEntityTeleport(armorStand));
        handlePlayer.c.a(new PacketPlayOutCamera(armorStand));

        // The wrapper is kept so removeSpectate can read its entity id later; a second call
        // overwrites it without destroying the earlier stand.
        spectate = (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        // Reaching here means removeSpectate ran without a matching createSpectate, or ran twice;
        // the camera is still pointed back at the player before returning.
        if(spectate == null) {
            Bukkit.getLogger().warning("An error has just occurred with the viewer's gaze, be sure to set up the crate correctly!");
            // Send packet to set view to player
            handlePlayer.c.a(new PacketPlayOutCamera(handlePlayer));
            return;
        }

        // The destroy packet comes before the camera reset and the field is cleared last, so a
        // repeated call takes the warning branch above.
        handlePlayer.c.a(new PacketPlayOutEntityDestroy(spectate.getEntityId()));
        handlePlayer.c.a(new PacketPlayOutCamera(handlePlayer));
        spectate = null;
    }

    @Override
    public void createPunch(Location loc) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        armorStand.j(true);
        armorStand.m(true);
        // Unlike createSpectate, this positions with b(...) and sends no teleport or camera
        // packet; the stand is only spawned and stored as punch.
        armorStand.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        handlePlayer.c.a(new PacketPlayOutSpawnEntity(armorStand));
        armorStand.aj().refresh(handlePlayer);
        punch = (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if(player == null) return;
        // A null punch means nothing was created or it was already removed, so repeated calls are
        // no-ops.
        if(punch == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        handlePlayer.c.a(new PacketPlayOutEntityDestroy(punch.getEntityId()));
        punch = null;
    }

    @Override
    public void createItem(Location loc, ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        // As with the stands, the entity uses the player's world and only the coordinates and
        // angles of loc.
        EntityItem itemEntity = new EntityItem(EntityTypes.ad, ((CraftWorld)player.getWorld()).getHandle());
        itemEntity.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // asNMSCopy copies the preview stack, so the reward's own ItemStack is not shared with the
        // shown entity.
        itemEntity.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        itemEntity.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        itemEntity.n(true);
        // Unlike the armor stands, this spawn packet is built with an extra data value of 2.
        handlePlayer.c.a(new PacketPlayOutSpawnEntity(itemEntity, 2));
        itemEntity.aj().refresh(handlePlayer);
        item = (Item) itemEntity.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        EntityItem itemEntity = (EntityItem) ((CraftItem)item).getHandle();
        // The LAUNCH cases pass false to e and the FLOAT cases pass true; a value matching no case
        // leaves e untouched, yet the refresh below still runs.
        switch(animationReward) {
            case LAUNCH:
            case LAUNCH_SORT:
                itemEntity.e(false);
                break;
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            case FLOAT_SORT:
            case FLOAT:
                itemEntity.e(true);
        }
        itemEntity.aj().refresh(handlePlayer);
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        EntityItem itemEntity = (EntityItem) ((CraftItem)item).getHandle();
        // The existing handle is updated in place, so the entity id stays the same and no new
        // spawn packet is sent; only the refresh follows.
        itemEntity.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        itemEntity.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        itemEntity.n(true);
        itemEntity.aj().refresh(handlePlayer);
        // Re-reading the wrapper from the same handle keeps item pointing at this entity.
        item = (Item) itemEntity.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        handlePlayer.c.a(new PacketPlayOutEntityDestroy(item.getEntityId()));
        item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float speed) {
        // The target is checked before the player, so a missing reward location is logged even
        // when the player is gone.
        if(target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer handlePlayer = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.Entity itemEntity = ((CraftItem)item).getHandle();

        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();

        // subtract changes targetPos in place, which is fine because toVector returned a fresh
        // vector. Example: item at (0,64,0) and target (3,68,0) give direction (3,4,0) of length
        // 5, normalized to (0.6,0.8,0); speed 2 yields velocity (1.2,1.6,0).
        Vector direction = targetPos.subtract(pos);
        item.setVelocity(direction.normalize().multiply(speed));

        // setVelocity on the wrapper updates the handle, so the packet built from the handle
        // afterward carries the new motion.
        handlePlayer.c.a(new PacketPlayOutEntityVelocity(itemEntity));
    }
}
