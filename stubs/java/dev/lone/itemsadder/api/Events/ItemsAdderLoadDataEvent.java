// Stand-in for the ItemsAdder API (ItemsAdderLoadDataEvent), written from this plug-in's calls.
package dev.lone.itemsadder.api.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ItemsAdderLoadDataEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Cause cause;

    public ItemsAdderLoadDataEvent(Cause cause) {
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Cause {
        FIRST_LOAD, RELOAD
    }
}
