// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration), on SnakeYAML, written from this plug-in's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        options.setAllowUnicode(true);
        LoaderOptions loader = new LoaderOptions();
        loader.setMaxAliasesForCollections(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(loader), new Representer(options), options, loader);
    }

    @Override
    public String saveToString() {
        String dump = yaml().dump(toPlain(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        map.clear();
        if (input == null) return;
        if (!(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.", null);
        fill(this, (Map<?, ?>) input);
    }

    private static void fill(MemorySection section, Map<?, ?> input) {
        for (Map.Entry<?, ?> e : input.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object value = e.getValue();
            if (value instanceof Map && !((Map<?, ?>) value).containsKey("==")) {
                fill((MemorySection) section.createSection(key), (Map<?, ?>) value);
            } else {
                section.set(key, fromPlain(value));
            }
        }
    }

    private static Object fromPlain(Object value) {
        // Only maps tagged as an ItemStack are rebuilt here. Other maps with a "==" key stay plain
        // maps, which set then turns into sections that hold a "==" entry. Bukkit instead rebuilds
        // any registered serializable class.
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("==")) {
            Map<?, ?> m = (Map<?, ?>) value;
            if (String.valueOf(m.get("==")).endsWith("ItemStack")) return ItemStack.deserialize(m);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(fromPlain(o));
            return list;
        }
        return value;
    }

    private static Object toPlain(Object value) {
        if (value instanceof MemorySection) {
            Map<String, Object> out = new LinkedHashMap<>();
            MemorySection s = (MemorySection) value;
            for (String k : s.getKeys(false)) out.put(k, toPlain(s.get(k)));
            return out;
        }
        if (value instanceof ItemStack) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", "org.bukkit.inventory.ItemStack");
            out.putAll(((ItemStack) value).serialize());
            return out;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(toPlain(o));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            return out;
        }
        return value;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (java.io.FileNotFoundException | java.nio.file.NoSuchFileException ignored) {
        } catch (Exception ex) {
            Bukkit.getLogger().log(java.util.logging.Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception ex) {
            Bukkit.getLogger().log(java.util.logging.Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
