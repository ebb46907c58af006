/*
 * Supplies the version-specific operations the crate code reaches through Version: packet-built
 * armor stands, entity removal and camera changes for one player, a spectator switch with a
 * hand-built player info packet, an item slot change, a block action packet, and string tagging of
 * items as crate keys or crates. Per-player animation state lives in PlayerControllerHandler
 * instances that getPlayerController caches by UUID in the inherited controllers map, while packet
 * readers are built new on each request. The tag methods leave their argument unchanged: they copy
 * it to a server stack, read or write one string tag, and return a fresh Bukkit copy.
 */
package com.eldalin.magiccrates.nms.v1_20_R1;

import com.eldalin.magiccrates.nms.PacketReader;
import com.eldalin.magiccrates.nms.PlayerController;
import com.eldalin.magiccrates.nms.Version;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.PacketPlayOutBlockAction;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutGameStateChange;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;
import net.minecraft.world.level.block.Block;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {

    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        // The stand belongs to location's world; when player is null no packet is sent, but the
        // wrapper is still returned.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)location.getWorld()).getHandle());
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if(player != null) {
            EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
            entityPlayer.c.a(new PacketPlayOutSpawnEntity(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    /**
     * Builds a destroy packet for a single id; player must not be null, since it is cast and
     * dereferenced directly.
     */
    @Override
    public void removeEntity(int entityID, Player player) {
        ((CraftPlayer)player).getHandle().c.a(new PacketPlayOutEntityDestroy(new int[] { entityID }));
    }

    @Override
    public void setSpectator(Player player) {
        // The Bukkit game mode changes first; if the reflection below fails, the stack trace is
        // printed and neither packet is sent, but the player is already in spectator mode.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer)player).getHandle();
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, p);
        try {
            // The packet's declared field b is replaced by reflection with a one-entry list, so
            // the packet carries the entry built below instead of whatever the constructor filled
            // in.
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<ClientboundPlayerInfoUpdatePacket.b> list = Lists.newArrayList();
            // The entry keeps the player's UUID, profile and list name but takes its game mode
            // from EnumGamemode.b rather than from the player.
            list.add(new ClientboundPlayerInfoUpdatePacket.b(player.getUniqueId(), (p.getBukkitEntity()).getProfile(), false, 0, EnumGamemode.b, p.listName, null));
            packetField.set(packet, list);
            p.c.a(packet);
            p.c.a(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, org.bukkit.entity.Entity entity) {
        EntityPlayer p = ((CraftPlayer)player).getHandle();
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        p.c.a(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player player) {
        // Check-then-put keeps one controller per UUID, so spectate, punch and item state from
        // earlier calls comes back on later calls; nothing here removes entries.
        if(!controllers.containsKey(player.getUniqueId()))
            controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        return controllers.get(player.getUniqueId());
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        // Unlike controllers, a new reader is built on every call and nothing is cached.
        return new PacketReaderHandler(player);
    }

    @Override
    public void setFakeHelmet(Player player, ItemStack item) {
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // asNMSCopy copies the stack, so later changes to item do not reach the slot.
        entityPlayer.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(item), true);
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        // The block type is read from whatever block currently stands at location.
        Block block = ((CraftBlock) location.getBlock()).getNMS().b();
        // The packet goes to this player's handle alone; its last value is 1 for open and 0 for
        // closed.
        entityPlayer.c.a(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack item) {
    }

    @Override
    public ItemStack setKeyItem(ItemStack item, String key) {
        // Works on a copy: the input stack is not changed, and the returned stack carries key
        // under magic_crate_key; a null item gives null.
        if(item == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(item);
        itemKey.w().a("magic_crate_key", key);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack item) {
        if(item == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(item);
        // Reads the string that setKeyItem stored under magic_crate_key; a null item gives null.
        return itemKey.w().l("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack item, String key) {
        if(item == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(item);
        // Same as setKeyItem but under magic_crate, so key and crate tags are separate and one
        // stack can carry both.
        itemKey.w().a("magic_crate", key);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isCrateItem(ItemStack item) {
        if(item == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(item);
        // Reads the magic_crate string written by setCrateItem.
        return itemCrate.w().l("magic_crate");
    }
}
