/*
 * Pairs a key name with the item that represents it and caches that item's display name.
 */
package com.eldalin.magiccrates.api;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Key {
    private String keyName;
    private ItemStack keyItem;
    private String keyItemName;

    public Key(String keyName) {
        this(keyName, null);
    }

    public Key(String keyName, ItemStack keyItem) {
        this.keyName = keyName;
        this.keyItem = keyItem;
        // Starts empty, so an item without a display name leaves keyItemName as an empty string
        // rather than null.
        this.keyItemName = "";
        setKeyItem(keyItem);
    }

    public String getKeyName() {
        return keyName;
    }

    public ItemStack getKeyItem() {
        return keyItem;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * A null item, missing meta or no display name keeps the previous keyItemName instead of
     * clearing it.
     */
    public void setKeyItem(ItemStack keyItem) {
        this.keyItem = keyItem;
        if(keyItem == null) return;
        ItemMeta itemMeta = keyItem.getItemMeta();
        if(itemMeta == null) return;
        if(!itemMeta.hasDisplayName()) return;
        this.keyItemName = itemMeta.getDisplayName();
    }

    public String getKeyItemName() {
        return keyItemName;
    }

    public void setKeyItemName(String keyItemName) {
        this.keyItemName = keyItemName;
    }
}
