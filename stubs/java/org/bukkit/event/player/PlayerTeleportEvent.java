// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerTeleportEvent), written from this plug-in's calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        // The cause argument is dropped in this stub, unlike Bukkit, which keeps it for
        // getCause().
        super(player, from, to);
    }

    public enum TeleportCause {
        COMMAND, PLUGIN, UNKNOWN
    }
}
