// Stand-in for the server's scheduler (implements org.bukkit.scheduler.BukkitScheduler): tick-driven, one thread.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks run on the server's main thread when it ticks; asynchronous tasks run there too, with the same timing. */
public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int ids;

    public final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, boolean sync, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelTask(id); }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        // Bukkit's scheduler throws IllegalPluginAccessException for a disabled plug-in. This stub
        // throws IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(++ids, plugin, runnable, sync, currentTick + Math.max(0, delay), period == 0 ? 1 : period);
        tasks.add(task);
        return task;
    }

    /** Runs one tick: every task due by now that was queued before this tick started. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        long tick;
        synchronized (this) {
            tick = ++currentTick;
            for (Task t : tasks) {
                if (t.nextRun <= tick) due.add(t);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task task : due) {
            if (task.cancelled) continue;
            try {
                task.runnable.run();
            } catch (Throwable ex) {
                task.owner.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getDescription().getFullName()
                        + " generated an exception", ex);
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = tick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, 0, -1, true); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, -1, true); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, period, true); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, -1, false); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, period, false); }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> {
            if (t.id != taskId) return false;
            t.cancelled = true;
            return true;
        });
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.owner != plugin) return false;
            t.cancelled = true;
            return true;
        });
    }
}
