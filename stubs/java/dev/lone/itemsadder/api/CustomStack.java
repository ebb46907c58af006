// Stand-in for the ItemsAdder API (CustomStack), written from this plug-in's calls.
package dev.lone.itemsadder.api;

import dev.lone.itemsadder.StandInItemsAdder;

import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private final String namespacedId;
    private final ItemStack itemStack;

    private CustomStack(String namespacedId, ItemStack itemStack) {
        this.namespacedId = namespacedId;
        this.itemStack = itemStack;
    }

    // A copy of the registered item, or null for an unknown id.
    public static CustomStack getInstance(String namespacedId) {
        ItemStack item = StandInItemsAdder.items().get(namespacedId);
        return item == null ? null : new CustomStack(namespacedId, item.clone());
    }

    public String getNamespacedID() {
        return namespacedId;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
