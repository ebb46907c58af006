// Stand-in for the MagicCosmetics plug-in itself, installed by the stand-in server: caches player data on join.
package com.eldalin.magicosmetics;

import com.eldalin.magicosmetics.cache.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInMagicCosmetics extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        for (Player player : getServer().getOnlinePlayers()) PlayerData.load(player);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        PlayerData.load(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        PlayerData.unload(event.getPlayer());
    }
}
