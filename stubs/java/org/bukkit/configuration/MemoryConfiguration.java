// Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfiguration), written from this plug-in's calls.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection {
}
