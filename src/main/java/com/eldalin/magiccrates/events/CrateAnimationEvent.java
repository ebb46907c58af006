/*
 * Custom Bukkit event that carries a crate, the animation being played and that animation's state,
 * so listeners such as CrateListener can react to each stage. The player is read from the crate
 * when the event is built, so it records whoever the crate held at that moment.
 */
package com.eldalin.magiccrates.events;

import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationState;
import com.eldalin.magiccrates.api.Crate;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CrateAnimationEvent extends Event {
    private final Player player;
    private final AnimationState animationState;
    private final Crate crate;
    private final Animation animation;
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public CrateAnimationEvent(Crate crate, Animation animation, AnimationState animationState) {
        // Passing false marks the event synchronous, so it is meant to be fired from the server's
        // main thread.
        super(false);
        // The crate must be non-null, because its player is read here.
        this.player = crate.getPlayer();
        this.crate = crate;
        this.animation = animation;
        this.animationState = animationState;
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    public Crate getCrate() {
        return crate;
    }

    public Animation getAnimation() {
        return animation;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
