/*
 * Drives one viewer's crate animation visuals entirely through packets: armor stands serve as a
 * camera anchor (spectate) and a second marker (punch), and an item entity shows the current
 * reward preview with its name. Created entities are kept in the inherited spectate, punch and
 * item fields, which later calls read. So createItem must come before itemOptions, changeItem,
 * itemSetVelocity and removeItem, each of which returns early while item is null. Removal methods
 * send a destroy packet for the stored id and clear the field, and every method does nothing once
 * getPlayer() yields null.
 */
package com.eldalin.magiccrates.nms.v1_19_R3;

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
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R3.util.CraftChatMessage;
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
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The stand is only constructed against the player's world, not added to it here; the
        // client learns of it solely from the packets built from it below, and no other player
        // receives them from this method.
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        entityArmorStand.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // Spawn goes first because the teleport and camera packets that follow name this entity's
        // id, which the client must already know.
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        entityArmorStand.aj().refresh(entityPlayer);
        entityPlayer.b.a(new PacketPlayOutEntityTeleport(entityArmorStand));
        entityPlayer.b.a(new PacketPlayOutCamera(entityArmorStand));
        // Keeping the Bukkit view lets removeSpectate read the entity id later.
        spectate = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Even without a recorded stand, the camera is pointed back at the player's own entity, so
        // the view is restored before returning.
        if (spectate == null) {
            Bukkit.getLogger().warning("An error has just occurred with the viewer's gaze, be sure to set up the crate correctly!");
            entityPlayer.b.a(new PacketPlayOutCamera(entityPlayer));
            return;
        }
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(new int[]{spectate.getEntityId()}));
        entityPlayer.b.a(new PacketPlayOutCamera(entityPlayer));
        // Cleared so a second call takes the warning branch instead of destroying a stale id.
        spectate = null;
    }

    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        entityArmorStand.aj().refresh(entityPlayer);
        punch = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if (player == null) return;
        // Unlike removeSpectate, a missing punch stand is silently ignored.
        if (punch == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(new int[]{punch.getEntityId()}));
        punch = null;
    }

    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = new EntityItem(EntityTypes.ad, ((CraftWorld)player.getWorld()).getHandle());
        item.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The preview stack is copied into server form, so later edits to the reward's preview do
        // not reach this entity.
        item.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(item, 2));
        item.aj().refresh(entityPlayer);
        // Stored so the other item methods can recover the same handle through CraftItem.
        this.item = (Item) item.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = (EntityItem) ((CraftItem)this.item).getHandle();
        // The four FLOAT variants pass true and the two LAUNCH variants pass false; any other
        // value skips the switch, yet the refresh below still runs.
        switch (animationReward) {
            case FLOAT:
            case FLOAT_SORT:
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            item.e(true);
            break;
            case LAUNCH_SORT:
            case LAUNCH:
                item.e(false);
                break;
        }
        item.aj().refresh(entityPlayer);
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The existing entity is updated in place rather than destroyed and respawned, so its id
        // and position stay the same for the viewer.
        EntityItem item = (EntityItem) ((CraftItem)this.item).getHandle();
        item.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        item.aj().refresh(entityPlayer);
        this.item = (Item) item.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Only this viewer's client drops the entity; the field is then cleared so further item
        // calls return early.
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(new int[]{item.getEntityId()}));
        item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float force) {
        // Checked before the player, so a missing reward location is logged even when the player
        // is gone.
        if (target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        Entity entityItem = ((CraftItem)item).getHandle();
        // Example: item at (0, 64, 0), target (3, 64, 4); direction (3, 0, 4) has length 5,
        // normalizes to (0.6, 0, 0.8), and force 2 gives velocity (1.2, 0, 1.6). Bukkit's subtract
        // changes targetPos in place, so direction and targetPos are the same object.
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();
        Vector direction = targetPos.subtract(pos);
        // setVelocity updates the server-side entity first, so the velocity packet built from the
        // handle afterward carries the new value to this viewer.
        item.setVelocity(direction.normalize().multiply(force));
        entityPlayer.b.a(new PacketPlayOutEntityVelocity(entityItem));
    }
}
