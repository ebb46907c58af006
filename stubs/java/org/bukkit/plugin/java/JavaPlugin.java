// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin), written from this plug-in's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final StandInServer server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration newConfig;

    /** As Bukkit's class loader does, the plug-in is initialised by the server that is loading it. */
    public JavaPlugin() {
        server = StandInServer.get();
        description = server.getLoadingDescription();
        dataFolder = new File(server.getPluginsFolder(), description.getName());
        logger = server.createLogger(description.getName());
    }

    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Server getServer() { return server; }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public Logger getLogger() { return logger; }
    @Override public final String getName() { return description.getName(); }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override
    public FileConfiguration getConfig() {
        // Only the data folder's config.yml is read; unlike Bukkit, the embedded config.yml is not
        // set as the configuration's defaults.
        if (newConfig == null) newConfig = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return newConfig;
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        resourcePath = resourcePath.replace('\\', '/');
        File outFile = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (outFile.exists() && !replace) {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            outFile.getParentFile().mkdirs();
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        // The name is looked up exactly as given; Bukkit lower-cases it and, when no match belongs
        // to this plug-in, also tries the plugin-name-prefixed form before returning null.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override public void onLoad() { }
    @Override public void onDisable() { }
    @Override public void onEnable() { }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
