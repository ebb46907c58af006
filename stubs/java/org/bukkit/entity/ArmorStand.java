// Stand-in for the Bukkit API (org.bukkit.entity.ArmorStand), written from this plug-in's calls.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
