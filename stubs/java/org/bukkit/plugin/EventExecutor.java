// Stand-in for the Bukkit API (org.bukkit.plugin.EventExecutor), needed by adventure-platform-bukkit.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;
}
