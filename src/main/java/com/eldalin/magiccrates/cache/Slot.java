/*
 * Holds one menu position's id, item and inventory index. For the reward template, it also builds
 * each reward's display item from the reward preview and the plugin config.
 */
package com.eldalin.magiccrates.cache;

import com.eldalin.magiccrates.MagicCrates;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Slot {
    private String id;
    private ItemStack item;
    private int number;

    public Slot(String id, ItemStack item, int number) {
        this.id = id;
        this.item = item;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Only the reward template turns a reward into a new item. Any other slot, or a null reward or
     * preview, gets the slot's own item back.
     */
    public ItemStack transform(ItemReward itemReward) {
        if(!getId().equalsIgnoreCase("reward-preview-template")) return this.item;
        if(itemReward == null) return this.item;
        if(itemReward.getPreview() == null) return this.item;
        ItemStack item = itemReward.getPreview().clone();
        MagicCrates plugin = MagicCrates.getInstance();
        ItemMeta itemMeta = item.getItemMeta();
        // Without a template section in the config, the preview clone is returned unchanged.
        if(!plugin.getConfig().contains("reward-preview-template")) return item;
        String display = plugin.getConfig().getString("reward-preview-template.item.display");
        if(display != null && !display.isEmpty()) {
            itemMeta.setDisplayName(display.replace("%reward_name%", itemReward.getName()).replace("%reward_id%", itemReward.getId()).replace("%reward_chance%", String.valueOf(itemReward.getChance())));
        }
        List<String> lore = new ArrayList<>();
        if(itemMeta.hasLore()) {
            lore = new ArrayList<>(itemMeta.getLore());
        }
        // Config lore lines are appended after the preview's existing lore, with the name, id and
        // chance placeholders filled in.
        for(String line : plugin.getConfig().getStringList("reward-preview-template.item.lore")) {
            lore.add(line.replace("%reward_name%", itemReward.getName()).replace("%reward_id%", itemReward.getId()).replace("%reward_chance%", String.valueOf(itemReward.getChance())));
        }
        if(!lore.isEmpty()) itemMeta.setLore(lore);
        item.setItemMeta(itemMeta);
        return item;
    }
}
