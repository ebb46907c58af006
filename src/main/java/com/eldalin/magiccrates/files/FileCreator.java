package com.eldalin.magiccrates.files;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file "<dataFolder>/<path>.yml". A missing file is copied from the bundled resource of
 * the same path, or created empty when there is none.
 */
public class FileCreator extends YamlConfiguration {
    private final MagicCrates plugin;
    private final String path;
    private final File file;

    public FileCreator(MagicCrates plugin, String path) {
        this.plugin = plugin;
        this.path = path;
        this.file = new File(plugin.getDataFolder(), getFileName());
        if(!file.exists()) create();
        reload();
    }

    private void create() {
        try {
            file.getParentFile().mkdirs();
            try(InputStream in = plugin.getResource(getFileName())) {
                if(in != null) Files.copy(in, file.toPath());
                else file.createNewFile();
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Could not create " + getFileName() + ": " + e.getMessage());
        }
    }

    public void save() {
        try {
            save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + getFileName() + ": " + e.getMessage());
        }
    }

    /**
     * Re-reads the file; keys no longer in it are dropped.
     */
    public void reload() {
        for(String key : getKeys(false)) set(key, null);
        try {
            load(file);
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("Could not load " + getFileName() + ": " + e.getMessage());
        }
    }

    /**
     * The base name without folder or ".yml", e.g. "gold_box" for "crates/gold_box".
     */
    @Override
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The path relative to the data folder, with ".yml".
     */
    public String getFileName() {
        return path + ".yml";
    }

    @Override
    public String getString(String path) {
        return Utils.ChatColor(super.getString(path));
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        for(String line : super.getStringList(path)) list.add(Utils.ChatColor(line));
        return list;
    }

    /**
     * getStringList without colour translation.
     */
    public List<String> getStringListWF(String path) {
        return super.getStringList(path);
    }
}
