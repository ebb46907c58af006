// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SpawnEggMeta), written from this plug-in's calls.
package org.bukkit.inventory.meta;

import org.bukkit.entity.EntityType;

public interface SpawnEggMeta extends ItemMeta {
    EntityType getSpawnedType();
}
