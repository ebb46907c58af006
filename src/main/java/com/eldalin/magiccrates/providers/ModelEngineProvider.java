package com.eldalin.magiccrates.providers;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.blueprint.LoopMode;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.entity.Dummy;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

/**
 * ModelEngine hook for major version 3 or 4 (0 while ModelEngine is absent: no model exists and nothing is
 * called). Members whose signature differs between R3 and R4 are called by reflection, so one build works with
 * both; the others are called directly.
 */
public class ModelEngineProvider {
    private final int major;
    // Per-player models sit on dummies, kept by the id spawnModel returned.
    private final Map<UUID, Dummy<?>> dummies = new HashMap<>();

    public ModelEngineProvider(int major) {
        this.major = major;
    }

    public boolean existModel(String model) {
        return blueprint(model) != null;
    }

    @SuppressWarnings("unchecked")
    public String getModelsFormat() {
        if (major == 0) return "";
        Object registry = invoke(major == 3 ? ModelEngineAPI.api : ModelEngineAPI.getAPI(), "getModelRegistry");
        Set<String> ids = (Set<String>) invoke(registry, major == 3 ? "getAllBlueprintId" : "getKeys");
        return String.join(", ", new TreeSet<>(ids));
    }

    public boolean existModelAnimation(String model, String animationId) {
        Object blueprint = blueprint(model);
        return blueprint != null && ((Map<?, ?>) invoke(blueprint, "getAnimations")).containsKey(animationId);
    }

    /**
     * The model rides on the given stand, seen by everyone near it. Returns the stand's id, or null for an unknown
     * model.
     */
    public UUID spawnModel(ArmorStand base, String model) {
        if (!existModel(model)) return null;
        ModeledEntity modeledEntity = ModelEngineAPI.createModeledEntity(base);
        modeledEntity.setBaseEntityVisible(false);
        invoke(modeledEntity, "addModel", ModelEngineAPI.createActiveModel(model), true);
        return base.getUniqueId();
    }

    /**
     * The model stands at the location on a dummy that nobody sees until addPlayerModel. Returns the dummy's id, or
     * null for an unknown model.
     */
    public UUID spawnModel(Location location, String model, Player player) {
        if (!existModel(model)) return null;
        Dummy<?> dummy;
        if (major == 3) {
            dummy = ModelEngineAPI.createDummy();
        } else {
            dummy = new Dummy<>();
            dummy.setDetectingPlayers(false);
        }
        dummy.setLocation(location);
        ModeledEntity modeledEntity = ModelEngineAPI.createModeledEntity(dummy);
        invoke(modeledEntity, "addModel", ModelEngineAPI.createActiveModel(model), true);
        UUID uniqueId = major == 3 ? dummy.getUniqueId() : dummy.getUUID();
        dummies.put(uniqueId, dummy);
        return uniqueId;
    }

    public void addPlayerModel(UUID uniqueId, Player player) {
        ModeledEntity modeledEntity = modeledEntity(uniqueId);
        if (modeledEntity == null) return;
        if (major == 3) {
            modeledEntity.getRangeManager().forceSpawn(player);
        } else if (dummies.containsKey(uniqueId)) {
            dummies.get(uniqueId).setForceViewing(player, true);
        }
    }

    /**
     * Removes the model for good, so whoever sees it (the player of a per-player model) sees it go; a null player is
     * allowed.
     */
    public void removePlayerModel(UUID uniqueId, String model, Player player) {
        ModeledEntity modeledEntity = modeledEntity(uniqueId);
        if (modeledEntity == null) return;
        Object removed = invoke(modeledEntity, "removeModel", model);
        if (removed instanceof Optional<?> optional) removed = optional.orElse(null);
        if (removed instanceof ActiveModel activeModel) activeModel.destroy();
        modeledEntity.destroy();
        Dummy<?> dummy = dummies.remove(uniqueId);
        if (dummy != null && major == 4) dummy.setRemoved(true);
        invoke(ModelEngineAPI.class, "removeModeledEntity", uniqueId);
    }

    /**
     * in and out are the lerp times; loop makes the animation repeat, otherwise it plays once.
     */
    public void addAnimation(UUID uniqueId, String model, String animationId, double in, double out, double speed, boolean loop) {
        ActiveModel activeModel = activeModel(uniqueId, model);
        if (activeModel == null) return;
        Object handler = invoke(activeModel, "getAnimationHandler");
        if (major == 3) {
            com.ticxo.modelengine.api.animation.AnimationHandler handler3 = (com.ticxo.modelengine.api.animation.AnimationHandler) handler;
            if (!handler3.playAnimation(animationId, in, out, speed, true)) return;
            IAnimationProperty property = handler3.getAnimation(animationId);
            if (property != null) property.setForceLoopMode(loop ? LoopMode.LOOP : LoopMode.ONCE);
            return;
        }
        IAnimationProperty property = ((com.ticxo.modelengine.api.animation.handler.AnimationHandler) handler).playAnimation(animationId, in, out, speed, true);
        if (property != null) property.setForceLoopMode(loop ? BlueprintAnimation.LoopMode.LOOP : BlueprintAnimation.LoopMode.ONCE);
    }

    public void stopAnimations(UUID uniqueId, String model) {
        ActiveModel activeModel = activeModel(uniqueId, model);
        if (activeModel == null) return;
        Object handler = invoke(activeModel, "getAnimationHandler");
        if (major == 3) ((com.ticxo.modelengine.api.animation.AnimationHandler) handler).forceStopAllAnimations();
        else ((com.ticxo.modelengine.api.animation.handler.AnimationHandler) handler).forceStopAllAnimations();
    }

    private Object blueprint(String model) {
        if (major == 0 || model == null) return null;
        try {
            return invoke(ModelEngineAPI.class, "getBlueprint", model);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private ModeledEntity modeledEntity(UUID uniqueId) {
        if (major == 0 || uniqueId == null) return null;
        return ModelEngineAPI.getModeledEntity(uniqueId);
    }

    private ActiveModel activeModel(UUID uniqueId, String model) {
        ModeledEntity modeledEntity = modeledEntity(uniqueId);
        return modeledEntity == null ? null : modeledEntity.getModels().get(model);
    }

    /**
     * Calls the public method of that name and argument count; target is the object, or the class for a static
     * method.
     */
    private static Object invoke(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        try {
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                method.setAccessible(true);
                return method.invoke(target instanceof Class<?> ? null : target, args);
            }
            throw new NoSuchMethodException(type.getName() + "." + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
