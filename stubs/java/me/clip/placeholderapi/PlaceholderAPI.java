// Stand-in for the PlaceholderAPI API (PlaceholderAPI.setPlaceholders with the player expansion), written from
// this plug-in's calls.
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlaceholderAPI {
    /**
     * Only the four player_ keys in value are filled in; real PlaceholderAPI fills in the
     * placeholders of every registered expansion.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%player_([a-z]+)%");

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    // Unknown placeholders are left as they are.
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || player == null) return text;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = value(player, matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(out).toString();
    }

    private static String value(OfflinePlayer player, String key) {
        Player online = player.getPlayer();
        return switch (key) {
            case "name" -> player.getName();
            case "uuid" -> player.getUniqueId().toString();
            case "online" -> player.isOnline() ? "yes" : "no";
            case "world" -> online == null ? "" : online.getWorld().getName();
            default -> null;
        };
    }
}
