// Stand-in for the Bukkit API (org.bukkit.entity.EntityType, a few values), written from this plug-in's calls.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM, ARMOR_STAND, PLAYER, UNKNOWN
}
