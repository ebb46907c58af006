// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack), written from this plug-in's and XSeries' calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInItemMeta;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    private Map<String, String> tags = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        if (stack.meta != null) meta = stack.meta.clone();
        tags.putAll(stack.tags);
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** Not in Bukkit: the stack's NBT-like string tags (live, mutable), kept by clone(), equality and YAML. */
    public Map<String, String> getTags() {
        return tags;
    }

    public ItemMeta getItemMeta() {
        if (type == null || type.isAir()) return null;
        return meta == null ? new StandInItemMeta() : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(new StandInItemMeta());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Any meta is stored and true returned whatever the material, unlike Bukkit, which returns
        // false and keeps the old meta when the meta does not apply to the stack's type.
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        if (meta == null) meta = new StandInItemMeta();
        meta.addEnchant(ench, level, true);
    }

    private ItemMeta effectiveMeta() {
        return meta == null ? new StandInItemMeta() : meta;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.type && durability == stack.durability && effectiveMeta().equals(stack.effectiveMeta())
                && tags.equals(stack.tags);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, effectiveMeta(), tags);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            copy.tags = new LinkedHashMap<>(tags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) result.put("amount", amount);
        if (durability != 0) result.put("damage", durability);
        if (hasItemMeta()) result.put("meta", meta.serialize());
        if (!tags.isEmpty()) result.put("tags", new LinkedHashMap<>(tags));
        return result;
    }

    public static ItemStack deserialize(Map<?, ?> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown material " + args.get("type"));
        ItemStack result = new ItemStack(type, args.containsKey("amount") ? ((Number) args.get("amount")).intValue() : 1);
        if (args.containsKey("damage")) result.durability = ((Number) args.get("damage")).shortValue();
        if (args.get("meta") instanceof Map) result.meta = StandInItemMeta.deserialize((Map<?, ?>) args.get("meta"));
        if (args.get("tags") instanceof Map) {
            ((Map<?, ?>) args.get("tags")).forEach((k, v) -> result.tags.put(String.valueOf(k), String.valueOf(v)));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ItemStack{").append(type).append(" x ").append(amount);
        if (hasItemMeta()) sb.append(", ").append(meta);
        if (!tags.isEmpty()) sb.append(", tags=").append(tags);
        return sb.append('}').toString();
    }
}
