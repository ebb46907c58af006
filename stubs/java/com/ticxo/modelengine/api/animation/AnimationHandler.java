// Stand-in for the ModelEngine R3 API (animation handler of a model), written from this plug-in's calls.
package com.ticxo.modelengine.api.animation;

import com.ticxo.modelengine.api.animation.property.IAnimationProperty;

public class AnimationHandler {
    // The stand-in plays through the R4 handler; only the R3 signatures differ.
    private final com.ticxo.modelengine.api.animation.handler.AnimationHandler handler;

    public AnimationHandler(com.ticxo.modelengine.api.animation.handler.AnimationHandler handler) {
        this.handler = handler;
    }

    public boolean playAnimation(String id, double lerpIn, double lerpOut, double speed, boolean force) {
        return handler.playAnimation(id, lerpIn, lerpOut, speed, force) != null;
    }

    public IAnimationProperty getAnimation(String id) {
        return handler.getAnimation(id);
    }

    public void forceStopAllAnimations() {
        handler.forceStopAllAnimations();
    }
}
