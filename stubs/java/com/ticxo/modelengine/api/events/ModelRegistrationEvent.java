// Stand-in for the ModelEngine R3/R4 API (ModelRegistrationEvent), written from this plug-in's calls.
package com.ticxo.modelengine.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ModelRegistrationEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Enum<?> phase;

    public ModelRegistrationEvent(Enum<?> phase) {
        this.phase = phase;
    }

    // R3 returns ModelRegistrationEvent.Phase, R4 ModelGenerator.Phase: declared as their common supertype here
    // so that both listeners compile; the value is the running major's enum.
    public Enum<?> getPhase() {
        return phase;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Phase {
        PRE, POST, FINAL
    }
}
