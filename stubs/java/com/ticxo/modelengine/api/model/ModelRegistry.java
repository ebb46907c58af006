// Stand-in for the ModelEngine R3/R4 API (registry of model blueprints), written from this plug-in's calls.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.StandInModelEngine;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ModelRegistry {
    private final Map<String, ModelBlueprint> blueprints = new TreeMap<>();

    public Set<String> getAllBlueprintId() {
        StandInModelEngine.require(3);
        return blueprints.keySet();
    }

    public Set<String> getKeys() {
        StandInModelEngine.require(4);
        return blueprints.keySet();
    }

    public ModelBlueprint get(String id) {
        return id == null ? null : blueprints.get(id);
    }

    public void register(ModelBlueprint blueprint) {
        blueprints.put(blueprint.getName(), blueprint);
    }
}
