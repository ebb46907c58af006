// Stand-in for the ItemsAdder plug-in itself, installed by the stand-in server; loads its custom entities, items
// and font images from plugins/ItemsAdder/data.yml after the server has started, then fires FIRST_LOAD.
package dev.lone.itemsadder;

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInItemsAdder extends JavaPlugin {
    public record EntityModel(List<String> bones, Map<String, Integer> animations) { }

    private static StandInItemsAdder instance;
    private static final Map<String, EntityModel> entities = new TreeMap<>();
    private static final Map<String, ItemStack> items = new TreeMap<>();
    private static final Map<String, String> fontImages = new LinkedHashMap<>();

    public static Map<String, EntityModel> entities() {
        return entities;
    }

    public static Map<String, ItemStack> items() {
        return items;
    }

    public static Map<String, String> fontImages() {
        return fontImages;
    }

    public static void tell(Player player, String line) {
        StandInServer.get().tell(player, line);
    }

    public static void log(String line) {
        instance.getLogger().info(line);
    }

    public static BukkitTask later(Runnable task, long ticks) {
        return instance.getServer().getScheduler().runTaskLater(instance, task, ticks);
    }

    @Override
    public void onEnable() {
        instance = this;
        // Data is loaded after the server has started; custom content is usable only from FIRST_LOAD on.
        getServer().getScheduler().runTask(this, this::loadData);
    }

    @Override
    public void onDisable() {
        entities.clear();
        items.clear();
        fontImages.clear();
        instance = null;
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        Map<String, Object> data = read("data.yml");
        ((Map<String, Map<String, Object>>) data.getOrDefault("entities", Map.of())).forEach((id, e) -> {
            Map<String, Integer> animations = new LinkedHashMap<>();
            ((Map<String, Object>) e.getOrDefault("animations", Map.of())).forEach((a, t) -> animations.put(a, ((Number) t).intValue()));
            entities.put(id, new EntityModel(new ArrayList<>((List<String>) e.getOrDefault("bones", List.of())), animations));
        });
        ((Map<String, Map<String, Object>>) data.getOrDefault("items", Map.of())).forEach((id, i) -> {
            ItemStack item = new ItemStack(Material.valueOf(String.valueOf(i.get("material"))));
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.valueOf(i.getOrDefault("name", id))));
            item.setItemMeta(meta);
            item.getTags().put("itemsadder:id", id);
            items.put(id, item);
        });
        ((Map<String, Object>) data.getOrDefault("font-images", Map.of())).forEach((id, glyph) -> fontImages.put(id, String.valueOf(glyph)));
        log("Loaded " + entities.size() + " entities, " + items.size() + " items, " + fontImages.size() + " font images");
        // Only FIRST_LOAD is ever fired in this stub, and only once; ItemsAdder also fires this
        // event with RELOAD each time its data is reloaded, which never happens here.
        getServer().getPluginManager().callEvent(new ItemsAdderLoadDataEvent(ItemsAdderLoadDataEvent.Cause.FIRST_LOAD));
    }

    // Default data files come from standin/<plug-in name>/ on the class path.
    @Override
    public InputStream getResource(String filename) {
        return super.getResource("standin/" + getName() + "/" + filename);
    }

    private Map<String, Object> read(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            try {
                saveResource(name, false);
            } catch (IllegalArgumentException e) {
                getLogger().warning(file + " not found: no custom content");
                return Map.of();
            }
        }
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> data = new Yaml().load(reader);
            return data == null ? Map.of() : data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
