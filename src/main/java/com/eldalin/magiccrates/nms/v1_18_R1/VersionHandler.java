/*
 * Supplies the build-specific operations the plugin calls through Version: packet-only armor
 * stands and entity removal, spectator and camera switching, a chest lid animation, a fake helmet,
 * and string tags that mark item stacks as crate keys or crates. Calls that target a player go
 * through that player's NMS handle. The tag helpers work on NMS copies of stacks and hand back
 * Bukkit copies. Player controllers are cached per player UUID in the inherited controllers map,
 * whereas each packet reader request builds a new reader.
 */
package com.eldalin.magiccrates.nms.v1_18_R1;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VersionHandler extends Version {
    public VersionHandler() {

    }

    @Override
    public ArmorStand createArmorStand(Location location, Player player) {
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) location.getWorld()).getHandle());
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if (player != null) {
            EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
            entityPlayer.b.a(new PacketPlayOutSpawnEntityLiving(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    @Override
    public void removeEntity(int entityId, Player player){
        ((CraftPlayer)player).getHandle().b.a(new PacketPlayOutEntityDestroy(entityId));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setSpectator(Player player){
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        final PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b,
                new EntityPlayer[] { nmsPlayer });
        Field packetField;
        try {
            packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(nmsPlayer.fp(), 0, EnumGamemode.b, nmsPlayer.listName));
            packetField.set(packet, list);
            // Both packets are handed over only after the reflective write succeeds; if the field
            // lookup or write fails, the stack trace is printed and neither packet goes out,
            // though the game mode change above has already happened.
            nmsPlayer.b.a(packet);
            nmsPlayer.b.a(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCamera(Player player, Entity entity){
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        nmsPlayer.b.a(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player player) {
        // A controller is created only on the first call for a UUID, so later calls return the
        // same instance and its spectate, punch and item state carries over.
        if(!controllers.containsKey(player.getUniqueId())){
            controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        }
        return controllers.get(player.getUniqueId());
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The block position is built from the location's coordinates, and the block argument is
        // derived from the block found at that location.
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        Block block = ((CraftBlock) location.getBlock()).getNMS().b();
        // Action value 1, with parameter 1 when open is true and 0 when it is false.
        entityPlayer.b.a(new PacketPlayOutBlockAction(blockPosition, block, 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        // Nothing is cached here, so each call returns a new reader for the player.
        return new PacketReaderHandler(player);
    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Equips an NMS copy of the stack, so later changes to the argument do not reach the
        // equipped item.
        entityPlayer.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(itemStack), true);
    }

    @Override
    public ItemStack setKeyItem(ItemStack itemStack, String keyName) {
        // Null in, null out; otherwise the key name is written under the tag magic_crate_key on an
        // NMS copy, and that tagged copy is returned as a new Bukkit stack while the argument
        // stays unchanged.
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        itemKey.t().a("magic_crate_key", keyName);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        // Reads back the string that setKeyItem stored under magic_crate_key, so the result is a
        // key name rather than a true or false answer.
        return itemKey.t().l("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String crateName) {
        // Mirrors setKeyItem with the tag magic_crate, which isCrateItem reads back; the two tags
        // are separate, so one stack can carry both a key name and a crate name.
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        itemCrate.t().a("magic_crate", crateName);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    @Override
    public String isCrateItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        return itemCrate.t().l("magic_crate");
    }
}
