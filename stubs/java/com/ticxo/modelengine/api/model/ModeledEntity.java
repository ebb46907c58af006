// Stand-in for the ModelEngine R3/R4 API (an entity carrying models), written from this plug-in's calls.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.StandInModelEngine;
import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.nms.entity.wrapper.RangeManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ModeledEntity {
    private final Object base;
    private final Map<String, ActiveModel> models = new LinkedHashMap<>();
    private final Set<Player> viewers = new LinkedHashSet<>();
    private final RangeManager rangeManager = new RangeManager(this);
    private boolean baseEntityVisible = true;

    public ModeledEntity(Object base) {
        this.base = base;
    }

    public Map<String, ActiveModel> getModels() {
        return models;
    }

    // R3: void (null here); R4: Optional of the added model.
    public Object addModel(ActiveModel model, boolean overrideHitbox) {
        ActiveModel old = models.put(model.getBlueprint().getName(), model);
        if (old != null) old.destroy();
        model.setModeledEntity(this);
        print("[model] " + model.getBlueprint().getName() + " spawned at " + format(location()));
        return StandInModelEngine.major() == 3 ? null : Optional.of(model);
    }

    // R3: the removed ActiveModel, left for the caller to destroy; R4: Optional of it, already destroyed.
    public Object removeModel(String id) {
        ActiveModel model = models.remove(id);
        if (StandInModelEngine.major() == 3) return model;
        if (model != null) model.destroy();
        return Optional.ofNullable(model);
    }

    public void destroy() {
        for (ActiveModel model : models.values()) model.destroy();
        models.clear();
        viewers.clear();
    }

    public void setBaseEntityVisible(boolean visible) {
        baseEntityVisible = visible;
    }

    public RangeManager getRangeManager() {
        StandInModelEngine.require(3);
        return rangeManager;
    }

    // Stand-in helper for RangeManager and Dummy: a player starts seeing this entity's models.
    public void show(Player player) {
        if (viewers.add(player)) StandInModelEngine.tell(player, "[model] " + String.join(",", models.keySet()) + " shown at " + format(location()));
    }

    // What the models show goes to their viewers; a model on a server entity is also logged (everyone near sees it).
    public void print(String line) {
        for (Player viewer : viewers) StandInModelEngine.tell(viewer, line);
        if (base instanceof Entity entity) StandInModelEngine.log(line + " (" + entity.getType() + " #" + entity.getEntityId() + ")");
    }

    private Location location() {
        return base instanceof Entity entity ? entity.getLocation() : ((BaseEntity<?>) base).getLocation();
    }

    private static String format(Location l) {
        return l == null ? "?" : String.format("%s %.1f %.1f %.1f", l.getWorld() == null ? "-" : l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
    }
}
