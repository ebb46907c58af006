/*
 * Calls the plugin's loadAll when ItemsAdder fires its data-load event with the FIRST_LOAD cause.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class IAListener implements Listener {

    private final MagicCrates plugin = MagicCrates.getInstance();

    @EventHandler
    public void onLoad(ItemsAdderLoadDataEvent event) {
        // Every other load cause returns early without reloading.
        if (event.getCause() != ItemsAdderLoadDataEvent.Cause.FIRST_LOAD) return;
        plugin.loadAll();
    }
}
