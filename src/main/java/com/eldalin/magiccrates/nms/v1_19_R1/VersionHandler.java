/*
 * Carries out the version-bound operations for v1_19_R1: entities sent only as packets, camera and
 * spectator packets, an equipment slot, string tags on item stacks and chest block actions. Player
 * controllers are cached by UUID in controllers, so repeated calls reuse one
 * PlayerControllerHandler. Each getPacketReader call builds a new PacketReaderHandler, and its
 * inject decides whether a handler is installed. The tag methods work on NMS copies and return new
 * Bukkit stacks, so callers must keep the returned stack.
 */
package com.eldalin.magiccrates.nms.v1_19_R1;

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
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;
import net.minecraft.world.level.block.Block;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {
    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        // The stand uses the location's world, not the player's. With a null player it is built
        // but no spawn packet is sent, and the wrapper is still returned.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld)location.getWorld()).getHandle());
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if(player != null) {
            EntityPlayer pl = ((CraftPlayer) player).getHandle();
            pl.b.a(new PacketPlayOutSpawnEntity(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removeEntity(int idEntity, Player player) {
        EntityPlayer pl = ((CraftPlayer)player).getHandle();
        // Only the given player gets the destroy packet for this id.
        pl.b.a(new PacketPlayOutEntityDestroy(new int[]{idEntity}));
    }

    @Override
    public void setSpectator(Player player) {
        // The real game mode changes first; the player-info packet built below then carries
        // EnumGamemode.b for this player.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer)player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[] { p });
        try {
            // The entry list sits in the private field "b", so reflection replaces it with a
            // one-entry list. If the field is missing or inaccessible, the stack trace is printed
            // and neither packet is sent.
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(p.getBukkitEntity().getProfile(), 0, EnumGamemode.b, p.listName, null));
            packetField.set(packet, list);
            p.b.a(packet);
            // The game state change with reason d and value 3.0F is sent only after the info
            // packet has gone out.
            p.b.a(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        } catch (NoSuchFieldException | IllegalAccessException noSuchFieldException) {
            noSuchFieldException.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, Entity entity) {
        EntityPlayer p = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
        p.b.a(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player player) {
        // The handler is created on the first request for a UUID, and later calls return the
        // stored instance even if a new Player object is passed.
        if(!controllers.containsKey(player.getUniqueId())) controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        return controllers.get(player.getUniqueId());
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        // Readers are not cached: each one starts with count 0, and its inject returns false if
        // the channel already has the handler.
        return new PacketReaderHandler(player);
    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack) {
        EntityPlayer p = ((CraftPlayer)player).getHandle();
        // Sets slot EnumItemSlot.f on the NMS player from a copy of the stack, passing true as the
        // third argument.
        p.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(itemStack), true);
    }

    @Override
    public ItemStack setKeyItem(ItemStack itemStack, String id) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        // The id is written through v().a under "magic_crate_key" on the NMS copy, and the copy is
        // converted back to a Bukkit stack; null input returns null.
        itemKey.v().a("magic_crate_key", id);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        // Reads the same key through l on a fresh copy; a null stack gives null without any
        // lookup.
        return itemKey.v().l("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String id) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        // Works like setKeyItem but under the "magic_crate" key, so both tags can sit on one
        // stack.
        itemCrate.v().a("magic_crate", id);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    @Override
    public String isCrateItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        return itemCrate.v().l("magic_crate");
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The position comes from the raw coordinates, and the block sent is the one actually at
        // location, taken from its NMS state.
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        Block block = ((CraftBlock) location.getBlock()).getNMS().b();
        // Sends a block action with type 1 and data 1 for open or 0 for closed, to this player
        // only; the block in the world is not changed.
        entityPlayer.b.a(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {

    }
}
