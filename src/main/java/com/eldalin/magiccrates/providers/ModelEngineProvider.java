package com.eldalin.magiccrates.providers;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

/**
 * ModelEngine hook; the bodies are written with the optional plug-in support (part E).
 */
public class ModelEngineProvider {

    public boolean existModel(String model) {
        throw new UnsupportedOperationException("part E");
    }

    public String getModelsFormat() {
        throw new UnsupportedOperationException("part E");
    }

    public boolean existModelAnimation(String model, String animationId) {
        throw new UnsupportedOperationException("part E");
    }

    public UUID spawnModel(ArmorStand base, String model) {
        throw new UnsupportedOperationException("part E");
    }

    public UUID spawnModel(Location location, String model, Player player) {
        throw new UnsupportedOperationException("part E");
    }

    public void addPlayerModel(UUID uniqueId, Player player) {
        throw new UnsupportedOperationException("part E");
    }

    public void removePlayerModel(UUID uniqueId, String model, Player player) {
        throw new UnsupportedOperationException("part E");
    }

    public void addAnimation(UUID uniqueId, String model, String animationId, double in, double out, double speed, boolean loop) {
        throw new UnsupportedOperationException("part E");
    }

    public void stopAnimations(UUID uniqueId, String model) {
        throw new UnsupportedOperationException("part E");
    }
}
