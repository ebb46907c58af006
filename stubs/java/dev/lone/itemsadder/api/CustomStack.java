// Stand-in for the ItemsAdder API (CustomStack), written from this plug-in's calls.
package dev.lone.itemsadder.api;

import dev.lone.itemsadder.StandInItemsAdder;

import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private final ItemStack itemStack;

    private CustomStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    // A copy of the registered item, or null for an unknown id.
    public static CustomStack getInstance(String namespacedId) {
        ItemStack item = StandInItemsAdder.items().get(namespacedId);
        return item == null ? null : new CustomStack(item.clone());
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
