/*
 * Version-specific helpers that the crate code calls through the Version base class. They build
 * client-only armor stands, change the camera and the reported game mode, animate block actions,
 * and read or write string tags on item stacks. PlayerController instances are cached per player
 * UUID in the inherited controllers map, while packet readers are made fresh on each call.
 */
package com.eldalin.magiccrates.nms.v1_20_R2;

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
import org.bukkit.craftbukkit.v1_20_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {
    /**
     * The stand is placed in the location's world, not the player's. With a null player no packet
     * is sent, but the wrapper is still returned.
     */
    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld) location.getWorld()).getHandle());
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if(player != null){
            EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
            entityPlayer.c.a(new PacketPlayOutSpawnEntity(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    /**
     * Unlike createArmorStand, this casts player without a null check, so the caller must pass a
     * non-null player.
     */
    @Override
    public void removeEntity(int entityId, Player player) {
        ((CraftPlayer) player).getHandle().c.a(new PacketPlayOutEntityDestroy(new int[]{entityId}));
    }

    /**
     * The server-side game mode is set first. If the reflective field access then throws, the
     * stack trace is printed, no packet is sent, and the player stays in spectator mode on the
     * server.
     */
    @Override
    public void setSpectator(Player player) {
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, p);
        try {
            // Replace the packet's entry list so the client sees this player with a different game mode
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<ClientboundPlayerInfoUpdatePacket.b> list = Lists.newArrayList();
            list.add(new ClientboundPlayerInfoUpdatePacket.b(player.getUniqueId(), p.getBukkitEntity().getProfile(), false, 0, EnumGamemode.b, p.listName, null));
            packetField.set(packet, list);
            p.c.a(packet);
            // Sent only after the altered info packet, and only when the reflection succeeded.
            p.c.a(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, org.bukkit.entity.Entity entity) {
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        p.c.a(new PacketPlayOutCamera(nmsEntity));
    }

    /**
     * The first call for a UUID creates the controller. Later calls return that same instance, so
     * its spectate, punch and item state survives between calls.
     */
    @Override
    public PlayerController getPlayerController(Player player) {
        if(!controllers.containsKey(player.getUniqueId())){
            controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        }
        return controllers.get(player.getUniqueId());
    }

    /**
     * Not cached: every call builds a new PacketReaderHandler.
     */
    @Override
    public PacketReader getPacketReader(Player player) {
        return new PacketReaderHandler(player);
    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(itemStack), true);
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {

    }

    /**
     * The block comes from whatever currently stands at the location, and open maps true to 1 and
     * false to 0 in the last packet argument.
     */
    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        Block block = ((CraftBlock) location.getBlock()).getNMS().b();
        entityPlayer.c.a(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    /**
     * Returns a Bukkit stack built from the NMS stack after the key string is stored under
     * "magic_crate_key". A null stack gives null.
     */
    @Override
    public ItemStack setKeyItem(ItemStack  itemStack, String key) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack  itemKey  = CraftItemStack.asNMSCopy(itemStack);
        itemKey.w().a("magic_crate_key", key);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    /**
     * Reads back the string that setKeyItem wrote under "magic_crate_key". A null stack gives
     * null.
     */
    @Override
    public String isKeyItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack  itemKey  = CraftItemStack.asNMSCopy(itemStack);
        return itemKey.w().l("magic_crate_key");
    }

    /**
     * Same as setKeyItem but uses the name "magic_crate", so one stack can carry both a key tag
     * and a crate tag.
     */
    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String key) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack  itemCrate  = CraftItemStack.asNMSCopy(itemStack);
        itemCrate.w().a("magic_crate", key);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    /**
     * Reads the "magic_crate" string that setCrateItem wrote. A null stack gives null.
     */
    @Override
    public String isCrateItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack  itemCrate  = CraftItemStack.asNMSCopy(itemStack);
        return itemCrate.w().l("magic_crate");
    }
}
