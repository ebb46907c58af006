// Stand-in for the ModelEngine R3/R4 API (ModelEngineAPI statics), written from this plug-in's calls.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.StandInModelEngine;
import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.entity.Dummy;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModelRegistry;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;

// Members whose type differs between R3 and R4 (removeModeledEntity, and addModel/removeModel/getAnimationHandler
// in model/) are declared Object here and return what the running major returns.
public class ModelEngineAPI {
    // R3 only: set while ModelEngine R3 is enabled.
    public static ModelEngineAPI api;
    private static final ModelEngineAPI INSTANCE = new ModelEngineAPI();
    private static ModelRegistry registry = new ModelRegistry();
    private static final Map<UUID, ModeledEntity> entities = new HashMap<>();

    // Stand-in helper: a server that starts afresh starts with no models.
    public static void reset() {
        registry = new ModelRegistry();
        entities.clear();
    }

    public static ModelEngineAPI getAPI() {
        StandInModelEngine.require(4);
        return INSTANCE;
    }

    public ModelRegistry getModelRegistry() {
        return registry;
    }

    public static ModelBlueprint getBlueprint(String id) {
        return registry.get(id);
    }

    public static ActiveModel createActiveModel(String id) {
        ModelBlueprint blueprint = registry.get(id);
        if (blueprint != null) return new ActiveModel(blueprint);
        if (StandInModelEngine.major() == 3) return null;
        throw new IllegalArgumentException("Model " + id + " not found");
    }

    public static Dummy<?> createDummy() {
        StandInModelEngine.require(3);
        return new Dummy<>();
    }

    public static ModeledEntity createModeledEntity(Entity entity) {
        return register(entity.getUniqueId(), new ModeledEntity(entity));
    }

    public static ModeledEntity createModeledEntity(BaseEntity<?> entity) {
        return register(entity.getUUID(), new ModeledEntity(entity));
    }

    private static ModeledEntity register(UUID uuid, ModeledEntity modeledEntity) {
        ModeledEntity old = entities.put(uuid, modeledEntity);
        if (old != null) old.destroy();
        return modeledEntity;
    }

    public static ModeledEntity getModeledEntity(UUID uuid) {
        return entities.get(uuid);
    }

    // R3: void; R4: the removed ModeledEntity.
    public static Object removeModeledEntity(UUID uuid) {
        ModeledEntity removed = entities.remove(uuid);
        return StandInModelEngine.major() == 3 ? null : removed;
    }
}
