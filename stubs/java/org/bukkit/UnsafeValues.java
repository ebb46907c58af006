// Stand-in for the Bukkit API (org.bukkit.UnsafeValues), needed by adventure-platform-bukkit.
package org.bukkit;

public interface UnsafeValues {
    int getDataVersion();
}
