package com.eldalin.magiccrates.providers;

import org.bukkit.inventory.ItemStack;

/**
 * ItemsAdder hook; the bodies are written with the optional plug-in support (part E).
 */
public class ItemsAdderProvider {

    public String replaceFontImages(String text) {
        throw new UnsupportedOperationException("part E");
    }

    public ItemStack getCustomItemStack(String id) {
        throw new UnsupportedOperationException("part E");
    }

    public boolean existModel(String model) {
        throw new UnsupportedOperationException("part E");
    }

    public String getModelsFormat() {
        throw new UnsupportedOperationException("part E");
    }
}
