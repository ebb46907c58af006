/*
 * Two constants marking whether an animation is starting or ending.
 */
package com.eldalin.magiccrates.api;

public enum AnimationState {
    STARTING,
    ENDING
}
