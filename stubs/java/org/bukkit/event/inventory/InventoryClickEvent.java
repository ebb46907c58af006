// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent), written from this plug-in's calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public Inventory getClickedInventory() { return rawSlot < 0 ? null : getView().getInventory(rawSlot); }
    public int getSlot() { return getView().convertSlot(rawSlot); }
    public ClickType getClick() { return click; }
    public ItemStack getCursor() { return getView().getCursor(); }
    public ItemStack getCurrentItem() { return rawSlot < 0 ? null : getView().getItem(rawSlot); }
    /**
     * A negative slot still goes to the view here, while Bukkit keeps an item set outside the
     * window in the event only.
     */
    public void setCurrentItem(ItemStack stack) { getView().setItem(rawSlot, stack); }
}
