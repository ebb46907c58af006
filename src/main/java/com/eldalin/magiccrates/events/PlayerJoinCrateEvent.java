/*
 * Cancellable player event announcing that a player is entering a crate; CrateListener responds by
 * running the crate's join commands. The cancelled flag starts false and changes only through
 * setCancelled.
 */
package com.eldalin.magiccrates.events;

import com.eldalin.magiccrates.api.Crate;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerJoinCrateEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    /**
     * CrateListener's handler does not set ignoreCancelled, so the join commands still run even
     * after another listener sets this flag.
     */
    private boolean cancelled;
    private final Crate crate;

    public PlayerJoinCrateEvent(Player who, Crate crate) {
        super(who);
        this.crate = crate;
    }

    public Crate getCrate() {
        return crate;
    }
    @Override
    public boolean isCancelled() {
        return cancelled;
    }
    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    /**
     * Bukkit requires this static accessor to register listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
