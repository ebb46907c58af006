// Stand-in for the ModelEngine R3 API (animation loop mode), written from this plug-in's calls.
package com.ticxo.modelengine.api.animation.blueprint;

public enum LoopMode {
    ONCE, HOLD, LOOP
}
