// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection), written from this plug-in's calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;
    private final String name;

    protected MemorySection() {
        this.parent = null;
        this.path = "";
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
        this.path = parent.getCurrentPath().isEmpty() ? name : parent.getCurrentPath() + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection) {
                for (String k : ((MemorySection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public String getCurrentPath() { return path; }
    @Override public String getName() { return name; }
    /**
     * Defaults are not supported: a missing path gives null, and the one-argument getters give
     * null, 0 or false, while Bukkit first falls back to the root's default section.
     */
    @Override public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = map.get(path);
            return v == null ? def : v;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection ? ((MemorySection) child).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof MemorySection)) {
                if (value == null) return;
                child = createSection(head);
            }
            ((MemorySection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            MemorySection section = (MemorySection) createSection(path);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) section.set(String.valueOf(e.getKey()), e.getValue());
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object child = map.get(path.substring(0, dot));
            if (!(child instanceof MemorySection)) child = createSection(path.substring(0, dot));
            return ((MemorySection) child).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }

    @Override
    public int getInt(String path, int def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    @Override public double getDouble(String path) { return getDouble(path, 0); }

    @Override
    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    @Override public List<?> getList(String path) { return getList(path, null); }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object v = get(path);
        return v instanceof List ? (List<?>) v : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            // Any Number passes here, while Bukkit accepts only the primitive wrapper types.
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof Number) {
                result.add(((Number) o).intValue());
            } else if (o instanceof String) {
                try {
                    result.add(Integer.valueOf((String) o));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    @Override public ItemStack getItemStack(String path) { return getItemStack(path, null); }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) {
        Object v = get(path);
        return v instanceof ItemStack ? (ItemStack) v : def;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
