// Stand-in for the Bukkit API (org.bukkit.util.Consumer), used by the ItemsAdder stand-in's CustomEntity.spawn.
package org.bukkit.util;

public interface Consumer<T> {
    void accept(T t);
}
