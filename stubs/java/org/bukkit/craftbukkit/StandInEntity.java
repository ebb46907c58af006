// Stand-in for the server's entities (implements org.bukkit.entity.Entity), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int entityId;
    private final UUID uniqueId = UUID.randomUUID();
    private final StandInMetadata metadata = new StandInMetadata();
    protected Location location;
    private Vector velocity = new Vector();
    private boolean dead, invulnerable, silent, persistent = true;
    private String customName;

    public StandInEntity(int entityId, Location location) {
        this.entityId = entityId;
        this.location = location == null ? null : location.clone();
    }

    /** Entity ids shared by players and every other entity, as the server hands them out. */
    public static int nextEntityId() {
        return ENTITY_COUNTER.incrementAndGet();
    }

    @Override public int getEntityId() { return entityId; }
    @Override public UUID getUniqueId() { return uniqueId; }
    /**
     * Entity types that don't override this report UNKNOWN, unlike server entities, which each
     * report their own type.
     */
    @Override public EntityType getType() { return EntityType.UNKNOWN; }
    @Override public String getName() { return customName != null ? customName : getType().name(); }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public void setSilent(boolean flag) { silent = flag; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public void setCustomName(String name) { customName = name; }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (dead) return false;
        this.location = location.clone();
        return true;
    }

    @Override
    public void remove() {
        if (dead) return;
        dead = true;
        if (getWorld() instanceof StandInWorld) ((StandInWorld) getWorld()).removeEntity(this);
    }

    @Override public void setMetadata(String key, MetadataValue value) { metadata.set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return metadata.get(key); }
    @Override public boolean hasMetadata(String key) { return metadata.has(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { metadata.remove(key, plugin); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + entityId + ", type=" + getType() + "}";
    }
}
