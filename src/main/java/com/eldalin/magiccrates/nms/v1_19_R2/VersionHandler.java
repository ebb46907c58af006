/*
 * Does the version-specific work asked of Version: building armor stands, destroying entities,
 * switching cameras and faking chest animation with packets sent to one player. It also stores a
 * string under "magic_crate_key" or "magic_crate" on item stacks and reads it back, and hands out
 * per-player controllers and packet readers. The item methods work on copies, so the set methods
 * return a new Bukkit stack. Controllers are cached by player UUID in the inherited controllers
 * map, while each packet reader request builds a new handler.
 */
package com.eldalin.magiccrates.nms.v1_19_R2;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;
import net.minecraft.world.level.block.Block;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {
    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer craftPlayer = null;
        net.minecraft.server.level.EntityPlayer entityPlayer = null;
        if (player != null) {
            craftPlayer = (org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer) player;
            entityPlayer = craftPlayer.getHandle();
        }
        // The stand is built in the location's world, not the player's; with a null player no
        // packet is sent and the caller gets only the Bukkit view.
        EntityArmorStand entityArmorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld) location.getWorld()).getHandle());
        entityArmorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if (craftPlayer != null) {
            entityPlayer.b.a(new PacketPlayOutSpawnEntity(entityArmorStand));
        }
        return (org.bukkit.entity.ArmorStand) entityArmorStand.getBukkitEntity();
    }

    @Override
    public void removeEntity(int entityId, Player player) {
        CraftPlayer craftPlayer = (CraftPlayer) player;
        // Only this player's client is told to drop the id; no server entity is removed here.
        craftPlayer.getHandle().b.a(new PacketPlayOutEntityDestroy(entityId));
    }

    @Override
    public void setSpectator(Player player) {
        // The server-side mode is set through Bukkit before either packet is sent.
        player.setGameMode(GameMode.SPECTATOR);
        CraftPlayer craftPlayer = (CraftPlayer) player;
        net.minecraft.server.level.EntityPlayer entityPlayer = craftPlayer.getHandle();

        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, entityPlayer);

        try {
            // The packet's field named "b" is replaced by reflection with the one-entry list built
            // below, so the entry the constructor filled in from entityPlayer is not sent.
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);

            ArrayList<ClientboundPlayerInfoUpdatePacket.b> list = Lists.newArrayList();

            // The entry carries the player's own UUID, profile and list name.
            list.add(new ClientboundPlayerInfoUpdatePacket.b(player.getUniqueId(), entityPlayer.getBukkitEntity().getProfile(), false, 0, EnumGamemode.b, entityPlayer.listName, null));
            packetField.set(packet, list);

            // player list entry keeps a non-spectator game mode
            entityPlayer.b.a(packet);

            //gamemode
            entityPlayer.b.a(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field lookup or write fails, the stack trace is printed and neither packet is
            // sent, while the server-side mode set above stays spectator.
            e.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, org.bukkit.entity.Entity entity) {
        CraftPlayer craftPlayer = (CraftPlayer) player;
        net.minecraft.server.level.EntityPlayer entityPlayer = craftPlayer.getHandle();
        CraftEntity craftEntity = (CraftEntity) entity;
        Entity nmsEntity = craftEntity.getHandle();
        // The client views from the entity until another camera packet, such as one naming the
        // player, is sent.
        entityPlayer.b.a(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player player) {
        // The first call for a UUID creates the controller and later calls return that instance,
        // so its spectate, punch and item fields carry over between calls.
        if(!controllers.containsKey(player.getUniqueId())){
            controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        }
        return controllers.get(player.getUniqueId());
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        // Readers are not cached, but PacketReaderHandler.inject refuses to add a second handler
        // to a channel that already has one.
        return new PacketReaderHandler(player);
    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack) {
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // asNMSCopy copies the stack, so later changes to itemStack don't reach the slot.
        entityPlayer.setItemSlot(EnumItemSlot.f, org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack.asNMSCopy(itemStack), true);
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        net.minecraft.server.level.EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        Block block = ((CraftBlock) location.getBlock()).getNMS().b();
        // The last argument is 1 to open and 0 to close; the packet goes only to this player and
        // the block itself is left as it is.
        entityPlayer.b.a(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {}

    @Override
    public ItemStack setKeyItem(ItemStack itemStack, String key) {
        // A null stack gives null; otherwise the string is stored on an NMS copy and a new Bukkit
        // stack is returned, leaving itemStack as it was.
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        itemKey.v().a("magic_crate_key", key);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        // Reads, from a copy, the string that setKeyItem stores under the same name.
        return itemKey.v().l("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String key) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        // Same steps as setKeyItem, but under "magic_crate", so a stack can hold both strings.
        itemCrate.v().a("magic_crate", key);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    @Override
    public String isCrateItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        // Reads, from a copy, the string that setCrateItem stores under "magic_crate".
        return itemCrate.v().l("magic_crate");
    }
}
