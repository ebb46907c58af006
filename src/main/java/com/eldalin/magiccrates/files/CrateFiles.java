package com.eldalin.magiccrates.files;

import com.eldalin.magiccrates.MagicCrates;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One FileCreator per "*.yml" in "<dataFolder>/crates", keyed by crate id (the base name).
 */
public class CrateFiles {
    private final MagicCrates plugin;
    private final Map<String, FileCreator> files = new LinkedHashMap<>();

    public CrateFiles(MagicCrates plugin) {
        this.plugin = plugin;
        reloadFiles();
    }

    /**
     * Rescans the folder, so files created or deleted since the last scan are picked up or
     * dropped.
     */
    public void reloadFiles() {
        files.clear();
        File folder = new File(plugin.getDataFolder(), "crates");
        folder.mkdirs();
        File[] list = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if(list == null) return;
        Arrays.sort(list);
        for(File file : list) {
            String id = file.getName().substring(0, file.getName().length() - 4);
            files.put(id, new FileCreator(plugin, "crates/" + id));
        }
    }

    public Map<String, FileCreator> getFiles() {
        return files;
    }
}
