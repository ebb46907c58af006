// Stand-in for the server's plug-in manager (implements org.bukkit.plugin.PluginManager): events through HandlerLists.
package org.bukkit.craftbukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase()); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public void callEvent(Event event) {
        // Unlike Bukkit's SimplePluginManager, this does not reject an asynchronous event fired
        // from the main thread, and it does not fire synchronous events while holding the
        // manager's lock.
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                registration.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex.getCause() == null ? ex : ex.getCause());
            } catch (Throwable ex) {
                registration.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, this registers listeners and handlers even for a plug-in that is not
        // enabled. Bukkit throws IllegalPluginAccessException in that case.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?> param = method.getParameterCount() == 1 ? method.getParameterTypes()[0] : null;
            if (param == null || !Event.class.isAssignableFrom(param)) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = (Class<? extends Event>) param;
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            registerEvent(eventClass, listener, eh.priority(), executor, plugin, eh.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
                              Plugin plugin, boolean ignoreCancelled) {
        handlerList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private static HandlerList handlerList(Class<? extends Event> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c) && c != Event.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        // Bukkit throws IllegalPluginAccessException here with the same message. This stub throws
        // IllegalStateException instead.
        throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        // Unlike Bukkit's plug-in loader, this fires no PluginEnableEvent after enabling.
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        // Unlike Bukkit, this fires no PluginDisableEvent, and it does not unregister the
        // plug-in's services or messaging channels. Only its tasks and event listeners are
        // dropped.
        Bukkit.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }
}
