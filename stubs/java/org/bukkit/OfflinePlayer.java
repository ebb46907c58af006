// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer), written from this plug-in's calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    Player getPlayer();
}
