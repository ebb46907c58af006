// Stand-in for the Bukkit API (org.bukkit.event.HandlerList), written from this plug-in's and adventure's calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Registering a listener that is already registered adds it a second time here, unlike Bukkit,
     * which throws IllegalStateException.
     */
    public synchronized void register(RegisteredListener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Listener listener) {
        listeners.removeIf(l -> l.getListener() == listener);
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList h : ALL) h.unregister(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList h : ALL) h.unregister(plugin);
    }

}
