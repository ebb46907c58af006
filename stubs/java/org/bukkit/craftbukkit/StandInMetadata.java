// Stand-in for the server's metadata store (backs org.bukkit.metadata.Metadatable), written from this plug-in's calls.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class StandInMetadata {
    private final Map<String, List<MetadataValue>> values = new ConcurrentHashMap<>();

    /**
     * Accepts a value whose owning plugin is null, which Bukkit's metadata store rejects with an
     * exception.
     */
    public synchronized void set(String key, MetadataValue value) {
        List<MetadataValue> list = values.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    public synchronized List<MetadataValue> get(String key) {
        List<MetadataValue> list = values.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public boolean has(String key) {
        List<MetadataValue> list = values.get(key);
        return list != null && !list.isEmpty();
    }

    public synchronized void remove(String key, Plugin plugin) {
        List<MetadataValue> list = values.get(key);
        if (list == null) return;
        list.removeIf(v -> v.getOwningPlugin() == plugin);
        if (list.isEmpty()) values.remove(key);
    }
}
