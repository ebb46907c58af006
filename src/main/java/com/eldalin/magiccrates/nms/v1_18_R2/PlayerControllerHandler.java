/*
 * Builds entities that exist only on one player's client during a crate animation: a camera stand,
 * a second stand and a reward item, each made of packets sent over that player's connection. Every
 * method first resolves the player through getPlayer and returns silently when it is null. The
 * create methods store the Bukkit wrapper in the inherited spectate, punch or item field. The
 * matching remove, change, option and velocity methods reuse that stored entity, so they do
 * nothing until the create call has run.
 */
package com.eldalin.magiccrates.nms.v1_18_R2;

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
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_18_R2.util.CraftChatMessage;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

@SuppressWarnings("unused")
public class PlayerControllerHandler extends PlayerController {

    public PlayerControllerHandler(Player player) {
        super(player);
    }

    @Override
    public void createSpectate(Location location) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // The stand is built against the player's world but is never added to it here; only
        // packets describing it are sent below, so no other player sees it.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        armorStand.j(true);
        armorStand.m(true);
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        entityPlayer.b.a(new PacketPlayOutSpawnEntityLiving(armorStand));
        // The spawn packet carries position only, so this separate metadata packet delivers the
        // flags set above and must follow the spawn.
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(armorStand.ae(), armorStand.ai(), true));

        // The player then views the scene from the stand's position and yaw/pitch until
        // removeSpectate points the camera back at the player.
        entityPlayer.b.a(new PacketPlayOutCamera(armorStand));
        // The field holds one stand only, so removeSpectate must run before another createSpectate
        // or the older stand can no longer be destroyed on the client.
        this.spectate = (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if (player == null) return;
        if (spectate == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The stand is destroyed and the camera is reset to the player's own entity; clearing the
        // field afterwards makes a second call return early.
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(spectate.getEntityId()));
        entityPlayer.b.a(new PacketPlayOutCamera(entityPlayer));
        this.spectate = null;
    }

    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // This stand is built the same way as the spectate stand, but no camera packet follows, so
        // the player's view is unaffected.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        armorStand.j(true);
        armorStand.m(true);
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        entityPlayer.b.a(new PacketPlayOutSpawnEntityLiving(armorStand));
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(armorStand.ae(), armorStand.ai(), true));
        this.punch = (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if (player == null) return;
        if (punch == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(punch.getEntityId()));
        this.punch = null;
    }

    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if (player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // The item gets the location, then a server copy of the reward's preview stack and the
        // reward name parsed by CraftChatMessage.fromStringOrNull.
        EntityItem entityItem = new EntityItem(EntityTypes.Q, ((CraftWorld) player.getWorld()).getHandle());
        entityItem.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityItem.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        entityItem.a(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        entityItem.n(true);

        // An item is not a living entity, so it uses the plain spawn packet rather than the living
        // one used for the stands.
        entityPlayer.b.a(new PacketPlayOutSpawnEntity(entityItem, 2));
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(entityItem.ae(), entityItem.ai(), true));
        this.item = (Item) entityItem.getBukkitEntity();
    }

    @Override
    public void itemOptions(AnimationReward rewardType) {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // The stored Bukkit item wraps the server entity made in createItem, so the change below
        // lands on that same entity.
        EntityItem entityItem = (EntityItem) ((CraftItem) item).getHandle();

        // Launch modes pass false to e and float modes pass true; any AnimationReward not listed
        // leaves the entity unchanged, yet the metadata packet is still sent.
        switch (rewardType){
            case LAUNCH:
            case LAUNCH_SORT:
                entityItem.e(false);
                break;
            case FLOAT_STATIC:
            case FLOAT_STATIC_SORT:
            case FLOAT_SORT:
            case FLOAT:
                entityItem.e(true);
                break;
        }
        entityPlayer.b.a(new PacketPlayOutEntityMetadata(entityItem.ae(), entityItem.ai(), true));
    }

    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        EntityItem entityItem = (EntityItem) ((CraftItem) item).getHandle();
        // The existing entity is updated in place and only metadata is resent, so the client keeps
        // the same entity id and position while the shown stack and name change.
        entityItem.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        entityItem.a(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        entityItem.n(true);

        entityPlayer.b.a(new PacketPlayOutEntityMetadata(entityItem.ae(), entityItem.ai(), true));
        this.item = (Item) entityItem.getBukkitEntity();
    }

    @Override
    public void removeItem() {
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // Only the client copy is destroyed; clearing the field makes later option, change and
        // velocity calls return early.
        entityPlayer.b.a(new PacketPlayOutEntityDestroy(item.getEntityId()));
        this.item = null;
    }

    @Override
    public void itemSetVelocity(Location target, float power) {
        // A null target is logged before the player is looked up, so the warning appears even when
        // no item exists.
        if(target == null){
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if (player == null) return;
        if (item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        Entity entityItem = ((CraftItem) item).getHandle();
        // subtract changes targetPos itself, so direction is the same object. For example, an item
        // at (0,0,0), a target at (3,4,0) and power 2 give direction (0.6,0.8,0) and velocity
        // (1.2,1.6,0).
        Vector pos = item.getLocation().toVector();
        Vector targetPos = target.toVector();
        Vector direction = targetPos.subtract(pos);
        item.setVelocity(direction.normalize().multiply(power));

        // setVelocity above stores the motion on the server entity; this packet copies that motion
        // to the client, which would not otherwise learn it, since the entity lives only in
        // packets.
        entityPlayer.b.a(new PacketPlayOutEntityVelocity(entityItem));
    }
}
