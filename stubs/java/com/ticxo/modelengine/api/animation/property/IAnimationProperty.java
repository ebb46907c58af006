// Stand-in for the ModelEngine R3/R4 API (a playing animation), written from this plug-in's calls.
package com.ticxo.modelengine.api.animation.property;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.blueprint.LoopMode;

public interface IAnimationProperty {
    // R3
    void setForceLoopMode(LoopMode loopMode);

    // R4
    void setForceLoopMode(BlueprintAnimation.LoopMode loopMode);
}
