// Stand-in for the ModelEngine R3/R4 API (Dummy: a model holder at a location with no server entity), written
// from this plug-in's calls.
package com.ticxo.modelengine.api.entity;

import com.ticxo.modelengine.StandInModelEngine;
import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Dummy<T> implements BaseEntity<T> {
    private final UUID uuid = UUID.randomUUID();
    private Location location;
    private boolean detectingPlayers = true;

    @Override
    public UUID getUUID() {
        return uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    // Kept only: the stand-in never adds viewers by range.
    public void setDetectingPlayers(boolean detectingPlayers) {
        StandInModelEngine.require(4);
        this.detectingPlayers = detectingPlayers;
    }

    // Only showing is written: the stand-in's models are hidden by being removed.
    public void setForceViewing(Player player, boolean flag) {
        StandInModelEngine.require(4);
        ModeledEntity modeledEntity = ModelEngineAPI.getModeledEntity(uuid);
        if (modeledEntity != null && flag) modeledEntity.show(player);
    }

    public void setRemoved(boolean removed) {
        StandInModelEngine.require(4);
        if (!removed) return;
        ModeledEntity modeledEntity = ModelEngineAPI.getModeledEntity(uuid);
        if (modeledEntity == null) return;
        modeledEntity.destroy();
        ModelEngineAPI.removeModeledEntity(uuid);
    }
}
