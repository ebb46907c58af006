// Stand-in for the Bukkit API (org.bukkit.event.EventPriority), written from this plug-in's and adventure's calls.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
