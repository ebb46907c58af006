// Stand-in for the ModelEngine R4 API (animation handler of a model), written from this plug-in's calls.
package com.ticxo.modelengine.api.animation.handler;

import com.ticxo.modelengine.StandInModelEngine;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.blueprint.LoopMode;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.scheduler.BukkitTask;

public class AnimationHandler {
    private final ActiveModel model;
    private final Map<String, Property> playing = new LinkedHashMap<>();

    public AnimationHandler(ActiveModel model) {
        this.model = model;
    }

    // force=false plays only when the animation is not already playing.
    public IAnimationProperty playAnimation(String id, double lerpIn, double lerpOut, double speed, boolean force) {
        BlueprintAnimation animation = model.getBlueprint().getAnimations().get(id);
        if (animation == null || model.isDestroyed()) return null;
        Property current = playing.get(id);
        if (current != null && !force) return null;
        if (current != null) current.cancel();
        Property property = new Property(animation, speed);
        playing.put(id, property);
        // lerpIn and lerpOut only reach this logged line; ModelEngine blends the animation in and
        // out over them and moves the model's bones, which this stub never does.
        model.print("[animation] " + name(id) + " play (in " + lerpIn + ", out " + lerpOut + ", speed " + speed + ")");
        property.schedule();
        return property;
    }

    public IAnimationProperty getAnimation(String id) {
        return playing.get(id);
    }

    public void forceStopAllAnimations() {
        for (String id : new ArrayList<>(playing.keySet())) end(id, "stopped");
    }

    private void end(String id, String how) {
        Property property = playing.remove(id);
        if (property == null) return;
        property.cancel();
        model.print("[animation] " + name(id) + " " + how);
    }

    private String name(String id) {
        return model.getBlueprint().getName() + " " + id;
    }

    // One playing animation: one cycle lasts length / speed ticks, then LOOP starts over, HOLD keeps the last
    // frame and ONCE ends.
    private class Property implements IAnimationProperty {
        private final BlueprintAnimation animation;
        private final double speed;
        private BlueprintAnimation.LoopMode loopMode = BlueprintAnimation.LoopMode.ONCE;
        private BukkitTask task;

        Property(BlueprintAnimation animation, double speed) {
            this.animation = animation;
            this.speed = speed;
        }

        @Override
        public void setForceLoopMode(LoopMode loopMode) {
            StandInModelEngine.require(3);
            setMode(BlueprintAnimation.LoopMode.valueOf(loopMode.name()));
        }

        @Override
        public void setForceLoopMode(BlueprintAnimation.LoopMode loopMode) {
            StandInModelEngine.require(4);
            setMode(loopMode);
        }

        private void setMode(BlueprintAnimation.LoopMode mode) {
            if (mode == loopMode) return;
            loopMode = mode;
            model.print("[animation] " + name(animation.getName()) + " loop mode " + mode);
        }

        void schedule() {
            if (speed <= 0) return;
            task = StandInModelEngine.later(this::cycleEnd, Math.max(1, Math.round(animation.getLength() / speed)));
        }

        void cancel() {
            if (task != null) task.cancel();
        }

        private void cycleEnd() {
            if (playing.get(animation.getName()) != this) return;
            if (loopMode == BlueprintAnimation.LoopMode.LOOP) schedule();
            else if (loopMode == BlueprintAnimation.LoopMode.HOLD) model.print("[animation] " + name(animation.getName()) + " holds its last frame");
            else end(animation.getName(), "ended");
        }
    }
}
