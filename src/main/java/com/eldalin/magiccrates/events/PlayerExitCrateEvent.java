/*
 * Player event, not cancellable, announcing that a player has left a crate; CrateListener handles
 * it by running the crate's exit commands. A single static handler list serves every instance, and
 * Bukkit finds it through getHandlerList.
 */
package com.eldalin.magiccrates.events;

import com.eldalin.magiccrates.api.Crate;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerExitCrateEvent extends PlayerEvent {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private final Crate crate;

    public PlayerExitCrateEvent(Player who, Crate crate) {
        super(who);
        this.crate = crate;
    }

    public Crate getCrate() {
        return crate;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
