// Stand-in for the ModelEngine API (base of a modeled entity that is not a Bukkit entity), written from this
// plug-in's calls.
package com.ticxo.modelengine.api.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface BaseEntity<T> {
    UUID getUUID();

    Location getLocation();
}
