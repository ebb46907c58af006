/*
 * Version handler for v1_16_R3 servers, chosen by MagicCrates.createVersion. Most methods cast
 * Bukkit objects to their CraftBukkit classes, take the NMS handle and send a packet straight to
 * one player's connection. Key and crate items are marked with the string NBT tags
 * "magic_crate_key" and "magic_crate", always written on copies of the stack. Player controllers
 * are cached per player in the inherited controllers map, while a new packet reader is made on
 * every request.
 */
package com.eldalin.magiccrates.nms.v1_16_R3;

import com.eldalin.magiccrates.nms.PacketReader;
import com.eldalin.magiccrates.nms.PlayerController;
import com.eldalin.magiccrates.nms.Version;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.minecraft.server.v1_16_R3.Block;
import net.minecraft.server.v1_16_R3.BlockPosition;
import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EntityTypes;
import net.minecraft.server.v1_16_R3.EnumGamemode;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.PacketPlayOutBlockAction;
import net.minecraft.server.v1_16_R3.PacketPlayOutCamera;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R3.PacketPlayOutGameStateChange;
import net.minecraft.server.v1_16_R3.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntityLiving;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {

    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        // The stand is built in NMS but not added to the world here; only the spawn packet reaches
        // the given player, so it exists on that client alone, and with a null player nobody is
        // sent it.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.ARMOR_STAND, ((CraftWorld) location.getWorld()).getHandle());
        armorStand.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if(player != null){
            EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
            entityPlayer.playerConnection.sendPacket(new PacketPlayOutSpawnEntityLiving(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removeEntity(int entityID, Player player){
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityDestroy(entityID));
    }

    @Override
    public void setSpectator(Player player){
        // The real game mode changes on the server first; the info packet below then controls what
        // the client is told.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_GAME_MODE, entityPlayer);
        try {
            // The packet's entry list is replaced with a single entry for this player that keeps a
            // non-spectator game mode.
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(entityPlayer.getProfile(), 0, EnumGamemode.CREATIVE, entityPlayer.listName));
            // If field "b" is missing or inaccessible, the exception is printed and neither packet
            // is sent, although the player is already in spectator mode on the server.
            packetField.set(packet, list);
            entityPlayer.playerConnection.sendPacket(packet);
            entityPlayer.playerConnection.sendPacket(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, Entity entity) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        net.minecraft.server.v1_16_R3.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // The client starts viewing from the entity's position; both arguments must be CraftBukkit
        // implementations or the casts fail.
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player player) {
        // One controller per player UUID, reused on later calls.
        if(!controllers.containsKey(player.getUniqueId()))
            controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        return controllers.get(player.getUniqueId());
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        // A new reader is created on every call.
        return new PacketReaderHandler(player);
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        Block block = ((CraftBlock) location.getBlock()).getNMS().getBlock();
        // Block action 1 with parameter 1 or 0 plays the chest lid opening or closing on this
        // player's client only; the block itself is not changed.
        entityPlayer.playerConnection.sendPacket(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {

    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // asNMSCopy hands the NMS entity a copy, so later changes to the caller's stack do not
        // reach the equipped item.
        entityPlayer.setSlot(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public ItemStack setKeyItem(ItemStack itemStack, String crateName) {
        if(itemStack == null) return null;
        // The tag is written on a copy and asBukkitCopy copies again, so the stack passed in is
        // left unchanged and the caller must use the returned one.
        net.minecraft.server.v1_16_R3.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        itemKey.getOrCreateTag().setString("magic_crate_key", crateName);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack item) {
        if(item == null) return null;
        net.minecraft.server.v1_16_R3.ItemStack itemKey = CraftItemStack.asNMSCopy(item);
        // Only a null item gives null; an item without the tag gives NBT getString's result for a
        // missing key, the empty string, and getOrCreateTag touches only the copy.
        return itemKey.getOrCreateTag().getString("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String crateName) {
        if(itemStack == null) return null;
        net.minecraft.server.v1_16_R3.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        itemCrate.getOrCreateTag().setString("magic_crate", crateName);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    @Override
    public String isCrateItem(ItemStack item) {
        if(item == null) return null;
        net.minecraft.server.v1_16_R3.ItemStack itemCrate = CraftItemStack.asNMSCopy(item);
        // Same lookup as isKeyItem but for the "magic_crate" tag, with the same null and
        // missing-tag results.
        return itemCrate.getOrCreateTag().getString("magic_crate");
    }
}
