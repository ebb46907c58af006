package com.eldalin.magiccrates.cache;

import org.bukkit.entity.Player;

/**
 * A configured sound: "sound" is the sound key given to the client (e.g. "block.chest.open").
 */
public class Sound {
    private final String id;
    private final String sound;
    private final float volume;
    private final float pitch;

    public Sound(String id, String sound, float volume, float pitch) {
        this.id = id;
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public String getId() {
        return id;
    }

    public void playSound(Player player) {
        if(player == null || sound == null) return;
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
