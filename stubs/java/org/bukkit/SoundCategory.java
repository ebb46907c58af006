// Stand-in for the Bukkit API (org.bukkit.SoundCategory), needed by adventure-platform-bukkit.
package org.bukkit;

public enum SoundCategory {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
