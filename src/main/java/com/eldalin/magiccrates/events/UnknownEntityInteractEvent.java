/*
 * Cancellable player event describing an Action a player performed on an entity known only by its
 * integer id. It holds no Entity reference, so handlers must resolve the id themselves. The
 * cancelled flag starts false and changes only through setCancelled.
 */
package com.eldalin.magiccrates.events;

import com.eldalin.magiccrates.api.Action;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class UnknownEntityInteractEvent extends PlayerEvent implements Cancellable {
	private final Action action;
	/**
	 * Only the numeric id is stored, and no entity lookup happens in this class.
	 */
	private final int unknownEntityId;
	private static final HandlerList HANDLER_LIST = new HandlerList();
	private boolean isCancelled;

	public UnknownEntityInteractEvent(Player player, int unknownEntityId, Action action) {
		super(player);
		this.unknownEntityId = unknownEntityId;
		this.action = action;
		this.isCancelled = false;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLER_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLER_LIST;
	}

	public Action getAction() {
		return action;
	}

	public int getUnknownEntityId() {
		return unknownEntityId;
	}

	@Override
	public boolean isCancelled() {
		return isCancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.isCancelled = cancel;
	}
}
