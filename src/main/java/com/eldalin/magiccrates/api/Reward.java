/*
 * Holds reward display settings: how long and with what force a reward is shown, which display
 * mode is used, two sounds, and the sort interval and duration. Values are plain fields read and
 * written through accessors. toggleAnimation steps the mode through a fixed cycle.
 */
package com.eldalin.magiccrates.api;

import com.eldalin.magiccrates.cache.Sound;

import org.bukkit.Location;

public class Reward {
    private int timeToShow;
    private float force;
    private AnimationReward animation;
    private Sound sound;
    private Sound sortSound;
    /**
     * sortInterval and sortDuration are stored as given; nothing here checks that the interval
     * fits within the duration.
     */
    private int sortInterval;
    private int sortDuration;

    /**
     * Defaults: timeToShow 20, force 0.5, LAUNCH mode, no sounds, sortInterval 10 and sortDuration
     * 60.
     */
    public Reward(){
        this.timeToShow = 20;
        this.force = 0.5f;
        this.animation = AnimationReward.LAUNCH;
        this.sound = null;
        this.sortSound = null;
        this.sortInterval = 10;
        this.sortDuration = 60;
    }

    public Reward(int timeToShow, float force, AnimationReward animation, Sound sound, Sound sortSound, Location location, int sortInterval, int sortDuration) {
        this.timeToShow = timeToShow;
        this.force = force;
        this.animation = animation;
        this.sound = sound;
        this.sortSound = sortSound;
        this.sortInterval = sortInterval;
        this.sortDuration = sortDuration;
    }

    public int getTimeToShow() {
        return timeToShow;
    }

    public float getForce() {
        return force;
    }

    public AnimationReward getAnimation() {
        return animation;
    }

    public Sound getSound() {
        return sound;
    }

    public void setAnimation(AnimationReward animation) {
        this.animation = animation;
    }

    public void setForce(float force) {
        this.force = force;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public void setTimeToShow(int timeToShow) {
        this.timeToShow = timeToShow;
    }

    public Sound getSortSound() {
        return sortSound;
    }

    public void setSortSound(Sound sortSound) {
        this.sortSound = sortSound;
    }

    /**
     * Cycles FLOAT, FLOAT_SORT, FLOAT_STATIC, FLOAT_STATIC_SORT, LAUNCH, LAUNCH_SORT and back to
     * FLOAT, so six calls return to the starting mode. Every constant has a case. A null mode
     * would throw from the switch.
     */
    public void toggleAnimation(){
        switch (this.animation){
            case FLOAT:{
                this.animation = AnimationReward.FLOAT_SORT;
                break;
            }
            case FLOAT_SORT:{
                this.animation = AnimationReward.FLOAT_STATIC;
                break;
            }
            case FLOAT_STATIC:{
                this.animation = AnimationReward.FLOAT_STATIC_SORT;
                break;
            }
            case FLOAT_STATIC_SORT:{
                this.animation = AnimationReward.LAUNCH;
                break;
            }
            case LAUNCH:{
                this.animation = AnimationReward.LAUNCH_SORT;
                break;
            }
            case LAUNCH_SORT:{
                this.animation = AnimationReward.FLOAT;
                break;
            }
        }
    }

    public int getSortDuration() {
        return sortDuration;
    }

    public int getSortInterval() {
        return sortInterval;
    }

    public void setSortInterval(int sortInterval){
        this.sortInterval = sortInterval;
    }

    public void setSortDuration(int sortDuration) {
        this.sortDuration = sortDuration;
    }
}
