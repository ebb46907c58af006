// Stand-in for the Bukkit API (org.bukkit.metadata.FixedMetadataValue), written from this plug-in's calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object internalValue;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.internalValue = value;
    }

    @Override public String asString() { return internalValue == null ? "" : internalValue.toString(); }
    @Override public Plugin getOwningPlugin() { return owningPlugin; }
}
