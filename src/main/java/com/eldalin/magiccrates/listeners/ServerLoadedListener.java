/*
 * Once the server finishes loading, loads all plugin data and later spawns the model of every
 * crate location, skipping null crates and locations. When existItemsAdder is true, nothing
 * happens here.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;

public class ServerLoadedListener implements Listener {
    private final MagicCrates plugin;

    public ServerLoadedListener() {
        plugin = MagicCrates.getInstance();
    }

    @EventHandler
    public void onLoaded(ServerLoadEvent event) {
        if (plugin.existItemsAdder()) return;
        plugin.loadAll();
        // The spawn waits 200 ticks, which is 10 seconds at the standard 20 ticks per second,
        // after loadAll returns.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            for (Crate crate : plugin.getManager().getCrateList()) {
                if (crate == null) continue;
                for (CrateLocation crateLocation : crate.getCrateLocations()) {
                    if (crateLocation == null) continue;
                    crateLocation.spawnModel();
                }
            }
        }, 200L);
    }
}
