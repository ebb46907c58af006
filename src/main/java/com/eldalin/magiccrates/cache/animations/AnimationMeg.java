/*
 * Plays a named animation on a ModelEngine-backed crate. It adds `animationId` to the crate's
 * model with the fade-in, fade-out, speed and loop values, plays the sound and fires STARTING.
 * After `duration` seconds it marks the animation finished, fires ENDING and starts the head of
 * the crate's queue. Stopping halts every animation on the model and cancels the pending task.
 */
package com.eldalin.magiccrates.cache.animations;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationState;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.Sound;
import com.eldalin.magiccrates.cache.crates.CrateMeg;
import com.eldalin.magiccrates.events.CrateAnimationEvent;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AnimationMeg extends Animation {
    public AnimationMeg(Crate crate, String id) {
        super(crate, id);
    }

    public AnimationMeg(String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        super(id, name, animationId, in, out, speed, loop, duration, sound, commands);
    }

    public AnimationMeg(Crate crate, String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        super(crate, id, name, animationId, in, out, speed, loop, duration, sound, commands);
    }

    @Override
    public void playAnimation() {
        Player player = crate.getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        // Commands run before the model check below, so they still run when that check returns
        // early.
        runCommands();
        CrateMeg crateMeg = (CrateMeg) crate;
        // With no model id there is nothing to animate, so no sound, event or end task follows.
        if(crateMeg.getMegUniqueId() == null) return;
        plugin.getModelEngine().addAnimation(crateMeg.getMegUniqueId(), crateMeg.getModel(), animationId, in, out, speed, loop);
        if(sound != null) {
            sound.playSound(player);
        }
        Bukkit.getPluginManager().callEvent(new CrateAnimationEvent(crateMeg, this, AnimationState.STARTING));
         // A lambda keeps the enclosing `this`, so unlike the runnable classes it needs no
         // captured copy. 20 ticks per second turn 0.5 s into 10 ticks.
         task = Bukkit.getScheduler().runTaskLater(MagicCrates.getInstance(), () -> {
             finish = true;
             Bukkit.getPluginManager().callEvent(new CrateAnimationEvent(crateMeg, this, AnimationState.ENDING));
             if(crate.getQueueAnim().size() > 0) {
                  Iterator<Animation> animIterator = crate.getQueueAnim().iterator();
                  if(animIterator.hasNext()) {
                      // Only the head of the queue starts, and its own end task starts the next
                      // one.
                      crate.playAnimation(animIterator.next().getId());
                      animIterator.remove();
                  }
             }
         }, (long) (duration * 20));
    }

    @Override
    public void stopAnimation() {
        if(crate == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        CrateMeg crateMeg = (CrateMeg) crate;
        // This stops all animations on the model, not only this one.
        plugin.getModelEngine().stopAnimations(crateMeg.getMegUniqueId(), crateMeg.getModel());
        task.cancel();
    }
}
