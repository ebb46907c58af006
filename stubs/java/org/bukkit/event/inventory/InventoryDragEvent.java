// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent), written from this plug-in's calls.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
    private final ItemStack oldCursor;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView what, ItemStack oldCursor, Map<Integer, ItemStack> slots) {
        super(what);
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() { return addedItems; }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
    public ItemStack getOldCursor() { return oldCursor.clone(); }
}
