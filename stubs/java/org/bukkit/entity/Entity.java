// Stand-in for the Bukkit API (org.bukkit.entity.Entity), written from this plug-in's calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

/**
 * Holds only some Bukkit Entity methods; Bukkit's also extends CommandSender and Nameable.
 */
public interface Entity extends Metadatable {
    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    String getName();

    Server getServer();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    void setVelocity(Vector velocity);

    void remove();

    void setInvulnerable(boolean flag);

    void setSilent(boolean flag);

    void setPersistent(boolean persistent);

    void setCustomName(String name);
}
