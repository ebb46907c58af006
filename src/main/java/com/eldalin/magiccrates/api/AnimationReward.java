/*
 * Six reward display modes; Reward.toggleAnimation cycles through all of them.
 */
package com.eldalin.magiccrates.api;

public enum AnimationReward {
    LAUNCH,
    FLOAT,
    LAUNCH_SORT,
    FLOAT_SORT,
    FLOAT_STATIC,
    FLOAT_STATIC_SORT
}
