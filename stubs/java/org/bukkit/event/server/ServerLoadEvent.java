// Stand-in for the Bukkit API (org.bukkit.event.server.ServerLoadEvent), written from this plug-in's calls.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ServerLoadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public ServerLoadEvent(LoadType type) {
    }

    public enum LoadType {
        STARTUP, RELOAD
    }
}
