/*
 * Supplies the operations that need the server internals: fake armor stands, camera and
 * entity-removal packets, a spectator switch, per-player controller lookup, and string values
 * stored on item stacks. Most methods turn Bukkit objects into their server handles and send a
 * packet over one player's connection, so the effect is seen only by that player.
 * getPlayerController caches one PlayerControllerHandler per player UUID in the inherited
 * controllers map, while getPacketReader builds a new reader on every call. The key and crate
 * methods work on server copies of a stack and return new stacks.
 */
package com.eldalin.magiccrates.nms.v1_18_R2;

import com.eldalin.magiccrates.nms.PacketReader;
import com.eldalin.magiccrates.nms.PlayerController;
import com.eldalin.magiccrates.nms.Version;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.game.PacketPlayOutBlockAction;
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutGameStateChange;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_18_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("unused")
public class VersionHandler extends Version {

    @Override
    public ArmorStand createArmorStand(Location location, Player reference) {
        // The stand uses the location's world, not the reference player's, and is never added to
        // the world; with a null reference no packet is sent and the caller gets only the Bukkit
        // wrapper.
        EntityArmorStand armorStand = new EntityArmorStand(EntityTypes.c, ((CraftWorld) location.getWorld()).getHandle());
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        if(reference != null){
            EntityPlayer entityPlayer = ((CraftPlayer) reference).getHandle();
            entityPlayer.b.a(new PacketPlayOutSpawnEntityLiving(armorStand));
        }
        return (ArmorStand) armorStand.getBukkitEntity();
    }

    /**
     * The entity is destroyed only on this player's client and the server world is not touched,
     * which matches the packet-only stands created here.
     */
    @Override
    public void removeEntity(int entityId, Player player) {
        ((CraftPlayer) player).getHandle().b.a(new PacketPlayOutEntityDestroy(entityId));
    }

    @Override
    public void setSpectator(Player target) {
        // The real game mode is set first through Bukkit, and the packets that follow then go
        // straight to this player's client.
        target.setGameMode(GameMode.SPECTATOR);
        EntityPlayer nmsPlayer = ((CraftPlayer)target).getHandle();
        PacketPlayOutPlayerInfo infoPacket = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[]{nmsPlayer});
        try {
            // The packet is built from the player, then its list field b is replaced by reflection
            // with one entry: the value from fq(), latency 0, EnumGamemode.b and the player's list
            // name. If the field lookup or write fails, the trace is printed and neither packet
            // below is sent.
            Field field = infoPacket.getClass().getDeclaredField("b");
            field.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> infoList = Lists.newArrayList();
            infoList.add(new PacketPlayOutPlayerInfo.PlayerInfoData(nmsPlayer.fq(), 0, EnumGamemode.b, nmsPlayer.listName));
            field.set(infoPacket, infoList);
            nmsPlayer.b.a(infoPacket);
            // When the SChangeGameStatePacket class can be loaded, setSpectatorForMagma sends the
            // game-state packet by reflection and returns, so the packet on the next line is sent
            // only when that class is absent.
            if(existPluginClass("net.minecraft.network.play.server.SChangeGameStatePacket")){
                setSpectatorForMagma(target);
                return;
            }
            nmsPlayer.b.a(new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever Class.forName can load the name, so any class on the classpath counts,
     * not only plugin classes.
     */
    private boolean existPluginClass(String clazz){
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    private void setSpectatorForMagma(Player target){
        try {
            // Every step goes through reflection by name: getHandle on the player, its public
            // playerConnection field, then sendPacket looked up with the Packet interface as its
            // parameter type.
            Object handle = target.getClass().getMethod("getHandle").invoke(target);
            Object playerConnection = handle.getClass().getField("playerConnection").get(handle);
            Object packet;
            Class<?> packetClass = Class.forName("net.minecraft.network.play.server.SChangeGameStatePacket");
            Class<?> stateClass = Class.forName("net.minecraft.network.play.server.SChangeGameStatePacket$State");
            Constructor<?> packetConstructor = packetClass.getDeclaredConstructor(stateClass, float.class);
            Constructor<?> stateConstructor = stateClass.getDeclaredConstructor(int.class);

            // The float 3.0f matches the value sent on the direct path in setSpectator.
            packet = packetConstructor.newInstance(stateConstructor.newInstance(3), 3.0f);
            playerConnection.getClass().getMethod("sendPacket", Class.forName("net.minecraft.network.protocol.Packet")).invoke(playerConnection, packet);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setCamera(Player player, Entity entity) {
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // The camera packet changes only this player's view; passing the player's own entity
        // returns the view to normal.
        p.b.a(new PacketPlayOutCamera(nmsEntity));
    }

    @Override
    public PlayerController getPlayerController(Player player) {
        // Controllers are created on first use and reused, so the stands and item a controller
        // holds persist across calls for the same UUID; nothing here removes an entry.
        if(!controllers.containsKey(player.getUniqueId())) controllers.put(player.getUniqueId(), new PlayerControllerHandler(player));
        return controllers.get(player.getUniqueId());
    }

    @Override
    public PacketReader getPacketReader(Player player) {
        return new PacketReaderHandler(player);
    }

    @Override
    public void setFakeHelmet(Player player, ItemStack itemStack) {
        // Sets the actual helmet slot through Bukkit equipment rather than a packet, so the
        // server-side inventory changes too.
        player.getEquipment().setHelmet(itemStack);
    }

    @Override
    public ItemStack setKeyItem(ItemStack itemStack, String Key) {
        if(itemStack == null) return null;
        // The input stack is converted to a server copy, so callers must use the returned stack,
        // which carries Key under magic_crate_key; a null stack returns null.
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        itemKey.u().a("magic_crate_key", Key);
        return CraftItemStack.asBukkitCopy(itemKey);
    }

    @Override
    public String isKeyItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemKey = CraftItemStack.asNMSCopy(itemStack);
        // Reads the value written by setKeyItem from a copy of the stack; a null stack returns
        // null.
        return itemKey.u().l("magic_crate_key");
    }

    @Override
    public ItemStack setCrateItem(ItemStack itemStack, String Crate) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        // Works like setKeyItem but under magic_crate, so one item can hold both values
        // independently.
        itemCrate.u().a("magic_crate", Crate);
        return CraftItemStack.asBukkitCopy(itemCrate);
    }

    @Override
    public String isCrateItem(ItemStack itemStack) {
        if(itemStack == null) return null;
        net.minecraft.world.item.ItemStack itemCrate = CraftItemStack.asNMSCopy(itemStack);
        return itemCrate.u().l("magic_crate");
    }

    @Override
    public void fakeChestAnimation(Player player, Location location, boolean open) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getX(), location.getY(), location.getZ());
        // The block named in the action packet is whatever block the world really has at this
        // location.
        Block block = ((CraftBlock) location.getBlock()).getNMS().b();

        // An open chest sends 1 as the last value and a closed one sends 0; the world's block
        // state is not changed.
        entityPlayer.b.a(new PacketPlayOutBlockAction(blockPosition, block , 1, open?1:0));
    }

    @Override
    public void spawnFakeChest(Player player, Location location, ItemStack typeBlock) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // getBlockX, getBlockY and getBlockZ floor the coordinates, so for example an x of -0.5
        // targets block -1.
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // This sends the given item's block to this player only. The world itself is not changed.
        IBlockData iBlockData = ((CraftBlockData) typeBlock.getType().createBlockData()).getState();
        entityPlayer.b.a(new PacketPlayOutBlockChange(blockPosition, iBlockData));
    }
}
