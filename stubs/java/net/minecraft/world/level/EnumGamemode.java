// Stand-in for the server internals (net.minecraft.world.level.EnumGamemode): a survival, b creative, c adventure, d spectator.
package net.minecraft.world.level;

import org.bukkit.GameMode;

public enum EnumGamemode {
    a("SURVIVAL"), b("CREATIVE"), c("ADVENTURE"), d("SPECTATOR");

    private final String mode;

    EnumGamemode(String mode) {
        this.mode = mode;
    }

    public static EnumGamemode of(GameMode gameMode) {
        for (EnumGamemode value : values()) if (value.mode.equals(gameMode.name())) return value;
        throw new IllegalArgumentException(String.valueOf(gameMode));
    }

    @Override
    public String toString() { return mode; }
}
