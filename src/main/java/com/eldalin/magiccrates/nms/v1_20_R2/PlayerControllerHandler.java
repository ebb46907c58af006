/*
 * Drives per-player crate-opening visuals by creating entities and sending their spawn, camera,
 * velocity and destroy packets to one player's connection, so only that player sees them. Three
 * inherited fields hold the Bukkit wrappers of the live entities: spectate (a camera stand), punch
 * (a second stand) and item (the reward display). A create method fills its field and the matching
 * remove method clears it. The item methods do nothing until createItem has run, and every method
 * returns quietly when getPlayer() yields null.
 */
package com.eldalin.magiccrates.nms.v1_20_R2;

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
import org.bukkit.craftbukkit.v1_20_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_20_R2.util.CraftChatMessage;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerControllerHandler extends PlayerController {
    public PlayerControllerHandler(Player player) {
        super(player);
    }

    /**
     * Builds a stand at the given location in the player's world and sends only that player its
     * spawn packet. It then sends a teleport packet and switches the player's camera to it. The
     * stand is never handed to anything but this player's connection.
     */
    @Override
    public void createSpectate(Location location) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld) player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        entityArmorStand.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // The spawn packet comes first because the client can only apply the teleport and camera
        // packets to an entity id it already knows.
        entityPlayer.c.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        entityArmorStand.al().refresh(entityPlayer);
        entityPlayer.c.a(new PacketPlayOutEntityTeleport(entityArmorStand));
        entityPlayer.c.a(new PacketPlayOutCamera(entityArmorStand));
        // Keeps the wrapper so removeSpectate can send a destroy packet for the same entity id.
        this.spectate = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    /**
     * If no stand was recorded, it logs a warning and still resets the camera to the player, so
     * the view is never left on an entity that does not exist.
     */
    @Override
    public void removeSpectate() {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        if(this.spectate == null){
            Bukkit.getLogger().warning("An error has just occurred with the viewer's gaze, be sure to set up the crate correctly!");
            entityPlayer.c.a(new PacketPlayOutCamera(entityPlayer));
            return;
        }
        // The stand is destroyed before the camera goes back to the player, and the field is then
        // cleared so a second call takes the warning path.
        entityPlayer.c.a(new PacketPlayOutEntityDestroy(new int[]{this.spectate.getEntityId()}));
        entityPlayer.c.a(new PacketPlayOutCamera(entityPlayer));
        this.spectate = null;
    }

    /**
     * Works like createSpectate but places the stand with b(...) and sends neither a teleport nor
     * a camera packet, so the player's view stays where it is.
     */
    @Override
    public void createPunch(Location location) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld) player.getWorld()).getHandle());
        entityArmorStand.j(true);
        entityArmorStand.m(true);
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entityPlayer.c.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        entityArmorStand.al().refresh(entityPlayer);
        this.punch = (ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removePunch() {
        Player player = getPlayer();
        if(player == null) return;
        if(this.punch == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.c.a(new PacketPlayOutEntityDestroy(new int[]{this.punch.getEntityId()}));
        this.punch = null;
    }

    /**
     * Spawns the reward display entity for this player, showing the reward's preview stack and
     * name. It must run before itemOptions, changeItem, removeItem or itemSetVelocity do anything.
     */
    @Override
    public void createItem(Location location, ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = new EntityItem(EntityTypes.ad, ((CraftWorld) player.getWorld()).getHandle());
        item.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        item.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        entityPlayer.c.a(new PacketPlayOutSpawnEntity(item, 2));
        item.al().refresh(entityPlayer);
        this.item = (org.bukkit.entity.Item) item.getBukkitEntity();
    }

    /**
     * LAUNCH and LAUNCH_SORT pass false to e(...), and the four FLOAT variants pass true.
     */
    @Override
    public void itemOptions(AnimationReward animationReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = (EntityItem) ((CraftItem) this.item).getHandle();
        switch (animationReward){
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
        // This runs for every enum value, so a value missing from the switch leaves e(...)
        // untouched but still sends the refresh.
        item.al().refresh(entityPlayer);
    }

    /**
     * Reuses the existing entity instead of spawning a new one, so the entity id stays the same
     * and later destroy or velocity packets still match the client's entity.
     */
    @Override
    public void changeItem(ItemReward itemReward) {
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;

        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        EntityItem item = (EntityItem) ((CraftItem) this.item).getHandle();
        item.a(CraftItemStack.asNMSCopy(itemReward.getPreview()));
        item.b(CraftChatMessage.fromStringOrNull(itemReward.getName()));
        item.n(true);
        item.al().refresh(entityPlayer);
        this.item = (org.bukkit.entity.Item) item.getBukkitEntity();
    }

    /**
     * Destroys the display on the client and clears the field, so later item calls return early
     * until createItem runs again.
     */
    @Override
    public void removeItem() {
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.c.a(new PacketPlayOutEntityDestroy(new int[]{this.item.getEntityId()}));
        this.item = null;
    }

    /**
     * Aims the display item at the target with a speed of force and tells the player about it. A
     * null target is logged and ignored before the player or item is checked.
     */
    @Override
    public void itemSetVelocity(Location target, float force) {
        if(target == null) {
            Bukkit.getLogger().warning("Item Reward Location is null!!");
            return;
        }
        Player player = getPlayer();
        if(player == null) return;
        if(this.item == null) return;

        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        Entity entityItem = ((CraftItem) this.item).getHandle();
        Vector pos = this.item.getLocation().toVector();
        Vector targetPos = target.toVector();
        // The direction is target minus item position; for an item at (0,0,0), a target at (3,4,0)
        // and force 2, it normalizes to (0.6,0.8,0) and becomes (1.2,1.6,0).
        Vector direction = targetPos.subtract(pos);
        this.item.setVelocity(direction.normalize().multiply(force));
        // The packet is built from the handle after setVelocity, so it carries the velocity that
        // was just set.
        entityPlayer.c.a(new PacketPlayOutEntityVelocity(entityItem));
    }
}
