/*
 * Describes one possible crate reward: an id, a display name, a preview item, the item stacks
 * handed out, a chance value, and command, message and broadcast lines. Items can be exported one
 * by one as Base64 text through Utils. setPreview keeps a cached preview display name in step with
 * the preview item.
 */
package com.eldalin.magiccrates.cache;

import com.eldalin.magiccrates.utils.Utils;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemReward {
    private final String id;
    private String name;
    private ItemStack preview;
    private String previewName;
    private List<ItemStack> items;
    private double chance;
    /**
     * The list references are final, but their contents can still change through the getters.
     */
    private final List<String> commands;
    private final List<String> messages;
    private final List<String> broadcast;

    /**
     * Defaults to the capitalized id as name, a diamond preview, chance 25 and empty mutable
     * lists.
     */
    public ItemReward(String id) {
        this(id, Utils.capitalize(id), XMaterial.DIAMOND.parseItem(), new ArrayList<>(), 25, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public ItemReward(String id, String name, int chance) {
        this(id, name, XMaterial.DIAMOND.parseItem(), new ArrayList<>(), chance, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public ItemReward(String id, String name, ItemStack preview, List<ItemStack> item, double chance) {
        this(id, name, preview, item, chance, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The preview is stored directly rather than through setPreview, so previewName stays empty
     * until setPreview or setPreviewName is called.
     */
    public ItemReward(String id, String name, ItemStack preview, List<ItemStack> item, double chance, List<String> commands, List<String> messages, List<String> broadcast) {
        this.id = id;
        this.name = name;
        this.preview = preview;
        this.previewName = "";
        this.items = item;
        this.chance = chance;
        this.commands = commands;
        this.messages = messages;
        this.broadcast = broadcast;
    }

    public String getId() {
        return id;
    }

    public ItemStack getPreview() {
        return preview;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    /**
     * Builds a fresh list on each call, one string per item in the same order; an empty item list
     * gives an empty result.
     */
    public List<String> getItemsBase64() {
        List<String> itemsBase64 = new ArrayList<>();
        for(ItemStack item : items)
            itemsBase64.add(Utils.itemStackToBase64(item));
        return itemsBase64;
    }

    /**
     * A null preview, or one without meta, leaves previewName at its previous value.
     */
    public void setPreview(ItemStack preview) {
        this.preview = preview;
        if(preview != null){
            ItemMeta itemMeta = preview.getItemMeta();
            if(itemMeta != null){
                previewName = itemMeta.getDisplayName();
            }
        }
    }

    public void addItem(ItemStack item) {
        this.items.add(item);
    }

    public void setItems(List<ItemStack> items){
        this.items = items;
    }

    public void setChance(double chance) {
        this.chance = chance;
    }

    /**
     * Returned as stored; nothing here keeps chances within a range or makes them add up to a
     * total.
     */
    public double getChance() {
        return chance;
    }

    public List<String> getBroadcast() {
        return broadcast;
    }

    public List<String> getCommands() {
        return commands;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }
}
