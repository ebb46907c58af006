/*
 * Declares the server-version hooks used for packet-level effects: fake entities, camera changes,
 * fake helmets and chests, and tagging items as keys or crates. Each server version supplies a
 * subclass, which also builds the PlayerController and PacketReader for a player.
 */
package com.eldalin.magiccrates.nms;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class Version {
    /**
     * Static, so a single map keyed by player UUID is shared by every Version subclass instance.
     */
    protected final static Map<UUID, PlayerController> controllers= new HashMap<>();

    public abstract ArmorStand createArmorStand(Location location, Player player);
    public abstract void removeEntity(int id, Player player);
    public abstract void setSpectator(Player player);
    public abstract void setCamera(Player player, Entity entity);
    public abstract PlayerController getPlayerController(Player player);
    public abstract PacketReader getPacketReader(Player player);
    public abstract void setFakeHelmet(Player player, ItemStack itemStack);
    public abstract ItemStack setKeyItem(ItemStack itemStack, String name);
    public abstract ItemStack setCrateItem(ItemStack itemStack, String name);
    public abstract String isKeyItem(ItemStack itemStack);
    public abstract String isCrateItem(ItemStack itemStack);
    public abstract void fakeChestAnimation(Player player, Location location, boolean open);
    public abstract void spawnFakeChest(Player player, Location location, ItemStack itemStack);
}
