// Stand-in for the ItemsAdder API (CustomEntity), written from this plug-in's calls.
package dev.lone.itemsadder.api;

import dev.lone.itemsadder.StandInItemsAdder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.craftbukkit.StandInEntity;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Consumer;

public class CustomEntity {
    private final String namespacedId;
    private final StandInItemsAdder.EntityModel model;
    // The server entity the model rides on; null when spawned with noBase.
    private final LivingEntity entity;
    // null: everyone near sees it (logged); otherwise only these players.
    private final List<Player> viewers;
    private final Set<Bone> bones = new LinkedHashSet<>();
    private Location location;
    private String animation;
    private BukkitTask animationTask;
    private boolean destroyed;

    private CustomEntity(String namespacedId, StandInItemsAdder.EntityModel model, LivingEntity entity, List<Player> viewers, Location location) {
        this.namespacedId = namespacedId;
        this.model = model;
        this.entity = entity;
        this.viewers = viewers;
        this.location = location.clone();
        for (String bone : model.bones()) bones.add(new Bone(StandInEntity.nextEntityId(), bone));
    }

    public static Set<String> getNamespacedIdsInRegistry() {
        return StandInItemsAdder.entities().keySet();
    }

    public static boolean isInRegistry(String namespacedId) {
        return namespacedId != null && StandInItemsAdder.entities().containsKey(namespacedId);
    }

    public static CustomEntity spawn(String namespacedId, Location location) {
        return spawn(namespacedId, location, null, false, false, false, null);
    }

    /**
     * frustumCulling and noHitbox are ignored in this stub, so the base and bones come out the
     * same either way, while ItemsAdder uses them to cull the model out of view and to spawn it
     * without a hitbox.
     */
    public static CustomEntity spawn(String namespacedId, Location location, List<Player> viewers, boolean frustumCulling, boolean noBase, boolean noHitbox, Consumer<LivingEntity> consumer) {
        StandInItemsAdder.EntityModel model = namespacedId == null ? null : StandInItemsAdder.entities().get(namespacedId);
        if (model == null) return null;
        LivingEntity base = noBase ? null : location.getWorld().spawn(location, ArmorStand.class);
        if (base != null && consumer != null) consumer.accept(base);
        CustomEntity customEntity = new CustomEntity(namespacedId, model, base, viewers, location);
        customEntity.print("[entity] " + namespacedId + " spawned at " + format(location)
                + (base == null ? "" : " on " + base.getType() + " #" + base.getEntityId())
                + ", bones " + customEntity.bones.stream().map(b -> b.getName() + "#" + b.getId()).collect(Collectors.joining(",")));
        return customEntity;
    }

    public Entity getEntity() {
        return entity;
    }

    public Set<Bone> getBones() {
        return bones;
    }

    public void teleport(Location location) {
        if (entity != null) entity.teleport(location);
        if (location.equals(this.location)) return;
        this.location = location.clone();
        print("[entity] " + namespacedId + " moved to " + format(location));
    }

    // The animation plays once, for its length in ticks.
    public boolean playAnimation(String name) {
        Integer length = model.animations().get(name);
        if (length == null || destroyed) return false;
        if (animationTask != null) animationTask.cancel();
        animation = name;
        print("[animation] " + namespacedId + " " + name + " play");
        animationTask = StandInItemsAdder.later(() -> {
            animation = null;
            print("[animation] " + namespacedId + " " + name + " ended");
        }, Math.max(1, length));
        return true;
    }

    public void stopAnimation() {
        if (animation == null) return;
        animationTask.cancel();
        print("[animation] " + namespacedId + " " + animation + " stopped");
        animation = null;
    }

    public void destroy() {
        if (destroyed) return;
        stopAnimation();
        destroyed = true;
        if (entity != null) entity.remove();
        print("[entity] " + namespacedId + " removed");
    }

    /**
     * No model is ever shown to a client in this stub; spawning, moves and animations only become
     * text lines sent to the viewers or to the log, where ItemsAdder renders the model.
     */
    private void print(String line) {
        if (viewers == null) StandInItemsAdder.log(line);
        else for (Player viewer : viewers) StandInItemsAdder.tell(viewer, line);
    }

    private static String format(Location l) {
        return String.format("%s %.1f %.1f %.1f", l.getWorld() == null ? "-" : l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
    }

    public static class Bone {
        private final int id;
        private final String name;

        public Bone(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
