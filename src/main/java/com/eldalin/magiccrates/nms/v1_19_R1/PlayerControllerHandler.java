/*
 * Shows the controller's player three entities that exist only in packets: an armor stand used as
 * a camera (spectate), a second armor stand (punch) and a dropped item (item). Each is built as an
 * NMS entity that this code never adds to the world, then handed to pl.b.a as spawn and metadata
 * packets. The Bukkit wrappers kept in spectate, punch and item let later calls find the same
 * entity id or NMS handle again. Each create call must come before the matching change, option,
 * velocity or remove call. Most of those return early while the field is null, but removeSpectate
 * needs createSpectate to have run first.
 */
package com.eldalin.magiccrates.nms.v1_19_R1;

import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.nms.PlayerController;

import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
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
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R1.util.CraftChatMessage;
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
        // When getPlayer yields null nothing is built or sent; every method here opens with this
        // guard.
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        // The stand is tied to the player's current world but not spawned in it, so only the
        // packets below show it, and only to this player.
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        // Here the position is set through a(...), while createPunch and createItem use b(...);
        // all of them pass x, y, z, yaw and pitch.
        entityArmorStand.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        pl.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        // Metadata is sent after the spawn packet, so it refers to an entity id the client already
        // has.
        pl.b.a(new PacketPlayOutEntityMetadata(entityArmorStand.ae(), entityArmorStand.ai(), true));
        pl.b.a(new PacketPlayOutEntityTeleport(entityArmorStand));
        // The camera packet moves the player's view to the stand; removeSpectate later points it
        // back at pl.
        pl.b.a(new PacketPlayOutCamera(entityArmorStand));
        // The wrapper is kept so removeSpectate can read the entity id it must destroy.
        spectate = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        pl.b.a(new PacketPlayOutEntityDestroy(new int[]{spectate.getEntityId()}));
        // The camera is reset to the player's own entity once the stand is gone.
        pl.b.a(new PacketPlayOutCamera(pl));
        spectate = null;
    }

    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        // Unlike createSpectate, no teleport or camera packet follows; the stand is only spawned
        // and given metadata.
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        pl.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        pl.b.a(new PacketPlayOutEntityMetadata(entityArmorStand.ae(), entityArmorStand.ai(), true));
        punch = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if(player == null) return;
        if(punch == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        pl.b.a(new PacketPlayOutEntityDestroy(new int[]{punch.getEntityId()}));
        punch = null;
    }

    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        EntityItem entityItem = new EntityItem(EntityTypes.T, ((CraftWorld)player.getWorld()).getHandle());
        entityItem.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The preview is converted to an NMS copy, and the reward name is converted to a chat
        // component.
        entityItem.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        entityItem.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        entityItem.n(true);
        pl.b.a(new PacketPlayOutSpawnEntity(entityItem, 2));
        pl.b.a(new PacketPlayOutEntityMetadata(entityItem.ae(), entityItem.ai(), true));
        // The wrapper is stored so itemOptions, changeItem, removeItem and itemSetVelocity can
        // reach the same handle through CraftItem.
        this.item = (Item) entityItem.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer pl = ((CraftPlayer) player).getHandle();
        EntityItem entityItem = ((EntityItem)((CraftItem)this.item).getHandle());
        // Both LAUNCH values pass false to e, and all four FLOAT values pass true; any other value
        // leaves e as it is, and the metadata is still resent.
        switch (animationReward){
            case LAUNCH:
            case LAUNCH_SORT:
            {
                entityItem.e(false);
                break;
            }
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            case FLOAT_SORT:
            case FLOAT:
            {
                entityItem.e(true);
                break;
            }
        }
        pl.b.a(new PacketPlayOutEntityMetadata(entityItem.ae(), entityItem.ai(), true));
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        EntityItem entityItem = ((EntityItem)((CraftItem)item).getHandle());
        // The existing entity id is reused: only the stack and name change, and one metadata
        // packet updates the client without a respawn.
        entityItem.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        entityItem.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        entityItem.n(true);
        pl.b.a(new PacketPlayOutEntityMetadata(entityItem.ae(), entityItem.ai(), true));
        this.item = (Item) entityItem.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        pl.b.a(new PacketPlayOutEntityDestroy(new int[]{item.getEntityId()}));
        item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float force) {
        // A null target is logged and ignored before any player or item check.
        if(target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if(player == null) return;
        if(item == null) return;
        EntityPlayer pl = ((CraftPlayer) player).getHandle();
        Entity entityItem = ((CraftItem)item).getHandle();
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();
        // The direction is target minus item position, normalised and scaled by force. For
        // example, an item at (0,0,0) with target (3,4,0) and force 2 gets velocity (1.2,1.6,0).
        Vector direction = targetPos.subtract(pos);
        item.setVelocity(direction.normalize().multiply(force));
        // The velocity is set on the wrapped entity first, and the packet then copies it to the
        // client, because only this player's client knows the entity.
        pl.b.a(new PacketPlayOutEntityVelocity(entityItem));
    }
}
