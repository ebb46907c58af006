// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent), written from this plug-in's calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * Only the view here; Bukkit's also takes cursors, slots.
     */
    public InventoryDragEvent(InventoryView what) {
        super(what);
    }
}
