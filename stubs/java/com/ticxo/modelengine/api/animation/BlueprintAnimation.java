// Stand-in for the ModelEngine R4 API (an animation of a model blueprint), written from this plug-in's calls.
package com.ticxo.modelengine.api.animation;

public class BlueprintAnimation {
    private final String name;
    private final int length;

    public BlueprintAnimation(String name, int length) {
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    // Length in ticks at speed 1.
    public int getLength() {
        return length;
    }

    public enum LoopMode {
        ONCE, HOLD, LOOP
    }
}
