/*
 * Static helpers for the plug-in: colour-code translation, location text round-trips, default menu
 * items, lore edits made on copies, weighted random choice and Base64 item serialisation. The only
 * shared state is the compiled hex pattern. defaultCrate and defaultKey go through
 * MagicCrates.getInstance(), so they can only be called once the plug-in instance exists.
 */
package com.eldalin.magiccrates.utils;

import com.cryptomorin.xseries.XMaterial;
import com.eldalin.magiccrates.MagicCrates;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Utils {
    /**
     * The optional leading "&" is part of the match, so the "&#RRGGBB" form is replaced as a whole
     * and no stray "&" is left; group 1 holds the six hex digits.
     */
    private static final Pattern HEX = Pattern.compile("&?#([0-9a-fA-F]{6})");

    /**
     * Translates "#RRGGBB" (also "&#RRGGBB") to the hex colour form and then the "&" codes. Null
     * stays null.
     */
    public static String ChatColor(String text) {
        if(text == null) return null;
        Matcher matcher = HEX.matcher(text);
        StringBuilder builder = new StringBuilder();
        while(matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            // Each digit gets its own section sign after the "§x" prefix, e.g. "#FFAA00" becomes
            // "§x§f§f§a§a§0§0"; Locale.ROOT keeps the lower-casing independent of the server
            // locale.
            for(char c : matcher.group(1).toLowerCase(Locale.ROOT).toCharArray()) hex.append('§').append(c);
            // appendReplacement treats "$" and "\" specially, so the built text is quoted to be
            // inserted literally.
            matcher.appendReplacement(builder, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(builder);
        // The "&" codes are translated only after the hex runs have been expanded, so both kinds
        // can be mixed in one string.
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', builder.toString());
    }

    /**
     * Upper-cases the first letter only, e.g. "gold_box" gives "Gold_box".
     */
    public static String capitalize(String text) {
        // Null and empty text are returned as they are, so substring(0, 1) is never called on an
        // empty string.
        if(text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    /**
     * Format "world;x;y;z;yaw;pitch", read back exactly by convertStringToLocation. The boolean is
     * not used.
     */
    public static String convertLocationToString(Location location, boolean unused) {
        // A location without a world writes an empty first field instead of failing on getName.
        String world = location.getWorld() == null ? "" : location.getWorld().getName();
        return world + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ() + ";" + location.getYaw() + ";" + location.getPitch();
    }

    public static Location convertStringToLocation(String text) {
        // String.split drops trailing empty fields, e.g. "world;1.5;64.0;2.5;90.0;0.0" gives six
        // parts, while a four-part string still yields a location with yaw and pitch left at zero.
        String[] parts = text.split(";");
        // Bukkit.getWorld returns null for a world that is not loaded, so the location can come
        // back without a world.
        Location location = new Location(Bukkit.getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
        if(parts.length > 5) {
            location.setYaw(Float.parseFloat(parts[4]));
            location.setPitch(Float.parseFloat(parts[5]));
        }
        return location;
    }

    /**
     * Readable text for editor menus; "None" for a null location.
     */
    public static String convertLocationToLocationFormat(Location location) {
        if(location == null) return "None";
        String world = location.getWorld() == null ? "?" : location.getWorld().getName();
        // Locale.ROOT keeps the dot as the decimal separator; x 10.5, y 64, z -3 gives "world
        // 10.5, 64.0, -3.0".
        return String.format(Locale.ROOT, "%s %.1f, %.1f, %.1f", world, location.getX(), location.getY(), location.getZ());
    }

    public static ItemStack defaultCrate(String name, String id) {
        // The version layer receives the named chest and the crate id and produces the crate item.
        return MagicCrates.getInstance().getVersion().setCrateItem(named(XMaterial.CHEST, name), id);
    }

    public static ItemStack defaultKey(String keyName, String id) {
        return MagicCrates.getInstance().getVersion().setKeyItem(named(XMaterial.TRIPWIRE_HOOK, keyName), id);
    }

    /**
     * The display name is the marker the reward-preview editor looks for.
     */
    public static ItemStack defaultRewardTemplate() {
        return named(XMaterial.PAPER, "{REWARD_SLOT_DISPLAY}");
    }

    public static ItemStack defaultPreviousPage() {
        return named(XMaterial.ARROW, "§ePrevious page");
    }

    public static ItemStack defaultNextPage() {
        return named(XMaterial.ARROW, "§eNext page");
    }

    private static ItemStack named(XMaterial material, String name) {
        ItemStack item = material.parseItem();
        ItemMeta meta = item.getItemMeta();
        // The name is set only when the material yields item meta; otherwise the item is returned
        // unnamed.
        if(meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Works on a copy, so the given item keeps its lore.
     */
    public static ItemStack addFinalLore(ItemStack item, String line) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if(meta == null) return copy;
        // The lore is copied into a new list, so the list read from the meta is never changed in
        // place.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add(line);
        meta.setLore(lore);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Returns a copy without the last lore line; an emptied lore is removed.
     */
    public static ItemStack removeFinalLore(ItemStack item) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if(meta == null || !meta.hasLore()) return copy;
        List<String> lore = new ArrayList<>(meta.getLore());
        if(!lore.isEmpty()) lore.remove(lore.size() - 1);
        // Removing the only line leaves an empty list, which is stored as null so the item ends up
        // with no lore at all.
        meta.setLore(lore.isEmpty() ? null : lore);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Weighted random pick (weights of zero or less are never picked). When no weight is
     * positive, every key is equally likely. Null only for an empty map.
     */
    public static <T> T getSort(Map<T, Double> weights) {
        // Non-positive and null weights count as zero. Example {a=1, b=3, c=0}: total is 4, a roll
        // in [0,1) returns a, a roll in [1,4) returns b, and c is never picked.
        if(weights.isEmpty()) return null;
        double total = 0;
        for(Double weight : weights.values()) if(weight != null && weight > 0) total += weight;
        List<T> keys = new ArrayList<>(weights.keySet());
        // This fallback is uniform over every key, including those whose weights are null, zero or
        // negative.
        if(total <= 0) return keys.get(ThreadLocalRandom.current().nextInt(keys.size()));
        double roll = ThreadLocalRandom.current().nextDouble(total);
        T last = null;
        for(T key : keys) {
            Double weight = weights.get(key);
            if(weight == null || weight <= 0) continue;
            last = key;
            roll -= weight;
            if(roll < 0) return key;
        }
        // Reached only if floating-point rounding leaves roll at zero or above after the last
        // positive weight; the last positive key is returned then.
        return last;
    }

    /**
     * Base64 of the item's YAML form.
     */
    public static String itemStackToBase64(ItemStack item) {
        YamlConfiguration yaml = new YamlConfiguration();
        // The item is stored under the key "item", which is the key any reader of this text must
        // look up after decoding.
        yaml.set("item", item);
        return Base64.getEncoder().encodeToString(yaml.saveToString().getBytes(StandardCharsets.UTF_8));
    }
}
