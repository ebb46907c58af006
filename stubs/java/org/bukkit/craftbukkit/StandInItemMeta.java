// Stand-in for the server's item meta (implements org.bukkit.inventory.meta.ItemMeta), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Integer old = enchants.put(ench, level);
        // ignoreLevelRestriction is ignored, so any level is stored. CraftBukkit refuses a level
        // outside the enchantment's start-to-max range and returns false unless the flag is true.
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "ItemMeta");
        map.put("meta-type", "UNSPECIFIC");
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (!enchants.isEmpty()) {
            Map<String, Object> ench = new LinkedHashMap<>();
            enchants.forEach((e, l) -> ench.put(e.getName(), l));
            map.put("enchants", ench);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(f -> names.add(f.name()));
            map.put("ItemFlags", names);
        }
        if (unbreakable) map.put("Unbreakable", true);
        return map;
    }

    public static StandInItemMeta deserialize(Map<?, ?> map) {
        StandInItemMeta meta = new StandInItemMeta();
        if (map.get("display-name") != null) meta.setDisplayName(String.valueOf(map.get("display-name")));
        if (map.get("lore") instanceof List) {
            List<String> lore = new ArrayList<>();
            ((List<?>) map.get("lore")).forEach(o -> lore.add(String.valueOf(o)));
            meta.setLore(lore);
        }
        if (map.get("custom-model-data") instanceof Number) meta.customModelData = ((Number) map.get("custom-model-data")).intValue();
        if (map.get("enchants") instanceof Map) {
            ((Map<?, ?>) map.get("enchants")).forEach((k, v) -> {
                Enchantment e = Enchantment.getByName(String.valueOf(k));
                if (e != null && v instanceof Number) meta.enchants.put(e, ((Number) v).intValue());
            });
        }
        if (map.get("ItemFlags") instanceof List) {
            ((List<?>) map.get("ItemFlags")).forEach(f -> meta.flags.add(ItemFlag.valueOf(String.valueOf(f))));
        }
        meta.unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        return meta;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInItemMeta)) return false;
        StandInItemMeta o = (StandInItemMeta) obj;
        return Objects.equals(displayName, o.displayName) && Objects.equals(lore, o.lore)
                && Objects.equals(customModelData, o.customModelData) && enchants.equals(o.enchants)
                && flags.equals(o.flags) && unbreakable == o.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchants, flags, unbreakable);
    }

    @Override
    public String toString() {
        Map<String, Object> map = serialize();
        map.remove("==");
        map.remove("meta-type");
        return "meta" + map;
    }
}
