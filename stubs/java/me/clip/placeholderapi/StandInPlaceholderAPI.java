// Stand-in for the PlaceholderAPI plug-in itself, installed by the stand-in server (the API is static).
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlaceholderAPI extends JavaPlugin {
}
