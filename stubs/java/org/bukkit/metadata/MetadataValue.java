// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValue), written from this plug-in's calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    String asString();

    Plugin getOwningPlugin();
}
