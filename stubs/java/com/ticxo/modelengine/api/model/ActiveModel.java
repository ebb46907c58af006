// Stand-in for the ModelEngine R3/R4 API (a model instance), written from this plug-in's calls.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.StandInModelEngine;
import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;

public class ActiveModel {
    private final ModelBlueprint blueprint;
    private final AnimationHandler animationHandler = new AnimationHandler(this);
    private final com.ticxo.modelengine.api.animation.AnimationHandler animationHandlerR3 =
            new com.ticxo.modelengine.api.animation.AnimationHandler(animationHandler);
    private ModeledEntity modeledEntity;
    private boolean destroyed;

    public ActiveModel(ModelBlueprint blueprint) {
        this.blueprint = blueprint;
    }

    public ModelBlueprint getBlueprint() {
        return blueprint;
    }

    void setModeledEntity(ModeledEntity modeledEntity) {
        this.modeledEntity = modeledEntity;
    }

    // R3: api.animation.AnimationHandler; R4: api.animation.handler.AnimationHandler.
    public Object getAnimationHandler() {
        return StandInModelEngine.major() == 3 ? animationHandlerR3 : animationHandler;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (destroyed) return;
        animationHandler.forceStopAllAnimations();
        destroyed = true;
        if (modeledEntity != null) modeledEntity.print("[model] " + blueprint.getName() + " removed");
    }

    // Stand-in helper: shows a line to whoever sees this model.
    public void print(String line) {
        if (modeledEntity != null && !destroyed) modeledEntity.print(line);
    }
}
