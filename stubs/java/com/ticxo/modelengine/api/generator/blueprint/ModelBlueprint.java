// Stand-in for the ModelEngine API (model blueprint; R3 has the same members in another package), written from
// this plug-in's calls.
package com.ticxo.modelengine.api.generator.blueprint;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelBlueprint {
    private final String name;
    private final Map<String, BlueprintAnimation> animations = new LinkedHashMap<>();

    public ModelBlueprint(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, BlueprintAnimation> getAnimations() {
        return animations;
    }
}
