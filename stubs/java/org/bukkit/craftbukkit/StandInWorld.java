// Stand-in for the server's worlds (implements org.bukkit.World), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A flat world: stone below y 64, air above, plus what was set. Block types and metadata are kept per position. */
public class StandInWorld implements World {
    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, Material> types = new ConcurrentHashMap<>();
    private final Map<List<Integer>, StandInMetadata> metadata = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public StandInWorld(String name) {
        this.name = name;
        // Derived from the name, so a given name always yields the same UID here; on a real server
        // each world's UID is random and stored with the world.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Each version's CraftWorld returns its own CraftBlock here. */
    protected Block newBlock(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    /** Creates (but does not add) an entity for spawn/dropItem; a CraftWorld may return its own classes. */
    protected Entity newEntity(Class<? extends Entity> clazz, Location location) {
        if (clazz.isAssignableFrom(StandInArmorStand.class) || clazz == ArmorStand.class) {
            return new StandInArmorStand(StandInEntity.nextEntityId(), location);
        }
        if (clazz.isAssignableFrom(StandInItem.class) || clazz == Item.class) {
            return new StandInItem(StandInEntity.nextEntityId(), location);
        }
        // Only armor stands and items can be spawned here, while the server spawns most entity
        // types.
        throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
    }

    public Material getType(int x, int y, int z) {
        return types.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        types.put(List.of(x, y, z), type);
        StandInServer.get().print("[block] " + name + " " + x + " " + y + " " + z + " " + type);
    }

    public StandInMetadata blockMetadata(int x, int y, int z) {
        return metadata.computeIfAbsent(List.of(x, y, z), k -> new StandInMetadata());
    }

    void removeEntity(Entity entity) {
        if (entities.remove(entity)) StandInServer.get().print("[entity] removed " + entity.getEntityId());
    }

    private <T extends Entity> T add(T entity) {
        entities.add(entity);
        Location l = entity.getLocation();
        StandInServer.get().print("[entity] spawned " + entity.getType() + " " + entity.getEntityId() + " at " + name + " "
                + l.getX() + " " + l.getY() + " " + l.getZ()
                + (entity instanceof Item ? " (" + ((Item) entity).getItemStack() + ")" : ""));
        return entity;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    /**
     * This is always a fixed point here; a real world returns its stored spawn point, which can be
     * changed.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    @Override public Block getBlockAt(int x, int y, int z) { return newBlock(x, y, z); }
    @Override public Block getBlockAt(Location l) { return newBlock(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return add(clazz.cast(newEntity(clazz, location)));
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        Item entity = (Item) newEntity(Item.class, location);
        entity.setItemStack(item);
        return add(entity);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item drops exactly at the location here; the server shifts it by a small random
        // offset.
        return dropItem(location, item);
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(getPlayers());
        all.addAll(entities);
        return all;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player p : StandInServer.get().getOnlinePlayers()) {
            if (p.getWorld() == this) players.add(p);
        }
        return players;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + "}";
    }
}
