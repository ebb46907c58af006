// Stand-in for the server's inventories (implements org.bukkit.inventory.Inventory), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Getters hand out the stored stack (as CraftBukkit's mirrors do); setters store a copy. Empty slots are null. */
public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    /** The slots addItem, removeItem, first and firstEmpty look at (a player's 36 storage slots). */
    protected int storageSize() {
        return items.length;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType() == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override public int getSize() { return items.length; }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public List<HumanEntity> getViewers() { return viewers; }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (empty(item)) items[index] = null;
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i] == null) throw new IllegalArgumentException("Item cannot be null");
            if (empty(stacks[i])) continue;
            ItemStack item = stacks[i].clone();
            // Stacks are capped only by the item's own maximum; CraftBukkit's addItem also caps
            // them at the inventory's maximum stack size.
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && item.getAmount() > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int move = Math.min(max - present.getAmount(), item.getAmount());
                    present.setAmount(present.getAmount() + move);
                    item.setAmount(item.getAmount() - move);
                }
            }
            while (item.getAmount() > 0) {
                int free = firstEmpty();
                if (free == -1) {
                    leftover.put(i, item);
                    break;
                }
                ItemStack part = item.clone();
                part.setAmount(Math.min(max, item.getAmount()));
                items[free] = part;
                item.setAmount(item.getAmount() - part.getAmount());
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i] == null) continue;
            int toDelete = stacks[i].getAmount();
            for (int slot = 0; slot < storageSize() && toDelete > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present == null || !present.isSimilar(stacks[i])) continue;
                int take = Math.min(toDelete, present.getAmount());
                present.setAmount(present.getAmount() - take);
                if (present.getAmount() <= 0) items[slot] = null;
                toDelete -= take;
            }
            if (toDelete > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(toDelete);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        for (int i = 0; i < items.length; i++) getItem(i);
        return items.clone();
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) {
            if (getItem(slot) == null) return slot;
        }
        return -1;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", size=" + items.length + ", title=" + title + "}";
    }
}
