/*
 * Implements the version hooks for this server build: client-side armor stands, entity destroy and
 * camera packets, a spectator display for one player, a block action packet for a block at a
 * location, helmet setting, and string tags that mark items as crate keys or crates. Player
 * controllers are cached per player UUID in the inherited controllers map, so repeated lookups
 * return the same PlayerControllerHandler and keep its spawned entity fields. Each getPacketReader
 * call, by contrast, builds a new PacketReaderHandler. The tag methods work on NMS copies and
 * return new Bukkit stacks, leaving the argument as it was.
 */
package com.eldalin.magiccrates.nms.v1_17_R1;

import com.eldalin.magiccrates.nms.PacketReader;
import com.eldalin.magiccrates.nms.PlayerController;
import com.eldalin.magiccrates.nms.Version;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.game.PacketPlayOutBlockAction;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutGameStateChange;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;
import net.minecraft.world.level.block.Block;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {


    public VersionHandler() {
    }

    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        // The stand uses the location's world, not the player's, and is never added to that world.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) location.getWorld()).getHandle());
        armorStand.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        // With a null player no packet is sent, but the stand is still positioned and returned.
        if(player != null){
            EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
            // Only the spawn packet is sent here; unlike PlayerControllerHandler, no metadata
            // packet follows it.
            entityPlayer.b.sendPacket(new PacketPlayOutSpawnEntityLiving(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removeEntity(int entityID, Player player){
        // The destroy packet reaches only the given player, who must be non-null for the cast
        // below.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityID);
        ((CraftPlayer) player).getHandle().b.sendPacket(packet);
    }

    @Override
    public void setSpectator(Player player){
        // The game mode changes on the server first; the packets below then shape what this
        // player's own client is told.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, entityPlayer);
        try {
            // Reflection replaces the packet's field b with a one-entry list built from the
            // profile, 0, EnumGamemode.b and the list name. If the field is missing or cannot be
            // set, the stack trace is printed and neither packet goes out, while the game mode
            // from above stays changed.
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(entityPlayer.getProfile(), 0, EnumGamemode.b, entityPlayer.listName));
            packetField.set(packet, list);
            entityPlayer.b.sendPacket(packet);
            // Sent after the player info packet, with PacketPlayOutGameStateChange.d and 3.0F
            // passed as given.
            entityPlayer.b.sendPacket(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, Entity entity) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The entity must be a CraftEntity for this cast to succeed.
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        entityPlayer.b.sendPacket(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player owner) {
        // Keyed by UUID, so a new Player object for the same account still gets the existing
        // controller and its spawned entities.
        if(!controllers.containsKey(owner.getUniqueId()))
            controllers.put(owner.getUniqueId(), new PlayerControllerHandler(owner));
        return controllers.get(owner.getUniqueId());
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        return new PacketReaderHandler(player);
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The double coordinates of the location are turned into the block position the packet
        // targets.
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        // The block type comes from whatever block currently sits at the location.
        Block block = ((CraftBlock) location.getBlock()).getNMS().getBlock();
        // The last argument is 1 when open is true and 0 otherwise; the 1 before it is passed as
        // given.
        entityPlayer.b.sendPacket(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {

    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // A copy of the stack is placed in slot EnumItemSlot.f of the player's handle, with the
        // flag true.
        entityPlayer.setSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(itemStack), true);
    }

    @Override
    public ItemStack setKeyItem(ItemStack itemStack, String crateName) {
        // A null stack returns null, and no tag is written.
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        // getOrCreateTag gives a tag to stacks that have none, so a plain item can carry the crate
        // name.
        itemKey.getOrCreateTag().setString("magic_crate_key", crateName);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack item) {
        if(item == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(item);
        // Reads the same key that setKeyItem writes, from a copy, so the argument is not changed.
        return itemKey.getOrCreateTag().getString("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String crateName) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        // Uses a key separate from the key tag, so one item can carry a crate name and a key name
        // independently.
        itemCrate.getOrCreateTag().setString("magic_crate", crateName);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    @Override
    public String isCrateItem(ItemStack item) {
        if(item == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(item);
        // Mirrors isKeyItem, reading the key that setCrateItem writes.
        return itemCrate.getOrCreateTag().getString("magic_crate");
    }




}
