// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile), written from this plug-in's calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) {
        this(new Yaml().<Map<String, Object>>load(stream));
    }

    public PluginDescriptionFile(Reader reader) {
        this(new Yaml().<Map<String, Object>>load(reader));
    }

    private PluginDescriptionFile(Map<String, Object> map) {
        this.map = map == null ? new LinkedHashMap<>() : map;
        // A missing name or main raises IllegalArgumentException here, where Bukkit throws its
        // checked InvalidDescriptionException.
        if (getName() == null || getMain() == null) throw new IllegalArgumentException("plugin.yml needs name and main");
    }

    public String getName() { return (String) map.get("name"); }
    /**
     * A missing version gives the text "null" in this stub; Bukkit instead rejects a plugin.yml
     * that has none.
     */
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return (String) map.get("main"); }
    public String getFullName() { return getName() + " v" + getVersion(); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (commands instanceof Map) {
            ((Map<String, Object>) commands).forEach((k, v) -> result.put(k, v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
        }
        return result;
    }

    /** Not in Bukkit (which returns Permission objects): the raw {@code permissions:} map of plugin.yml. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getRawPermissions() {
        Object perms = map.get("permissions");
        return perms instanceof Map ? (Map<String, Object>) perms : new LinkedHashMap<>();
    }
}
