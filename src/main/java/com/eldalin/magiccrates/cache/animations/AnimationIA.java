/*
 * Plays a named animation on a crate shown as a custom entity. It runs commands, starts
 * `animationId` on the entity, plays the sound and fires STARTING. A task scheduled after
 * `duration` seconds marks the animation finished, fires ENDING and starts the head of the crate's
 * queue. Stopping halts the entity's animation and cancels that task.
 */
package com.eldalin.magiccrates.cache.animations;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationState;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.Sound;
import com.eldalin.magiccrates.cache.crates.CrateIA;
import com.eldalin.magiccrates.events.CrateAnimationEvent;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AnimationIA extends Animation {

    public AnimationIA(Crate crate, String id) {
        super(crate, id);
    }

    public AnimationIA(String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        super(id, name, animationId, in, out, speed, loop, duration, sound, commands);
    }

    public AnimationIA(Crate crate, String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        super(crate, id, name, animationId, in, out, speed, loop, duration, sound, commands);
    }

    @Override
    public void playAnimation() {
        Player player = crate.getPlayer();
        if(player == null) return;
        runCommands();
        // The crate must be a `CrateIA`, or this cast throws.
        CrateIA crateIA = (CrateIA) crate;
        crateIA.getCustomEntity().playAnimation(animationId);
        if(sound != null) {
            sound.playSound(player);
        }
        Bukkit.getPluginManager().callEvent(new CrateAnimationEvent(crateIA, this, AnimationState.STARTING));
        // Needed because `this` inside the anonymous runnable is the runnable.
        Animation animation = this;
        task = new BukkitRunnable() {
            @Override
            public void run() {
                finish = true;
                Bukkit.getPluginManager().callEvent(new CrateAnimationEvent(crateIA, animation, AnimationState.ENDING));
                if(crate.getQueueAnim().size() > 0) {
                    Iterator<Animation> animIterator = crate.getQueueAnim().iterator();
                    if(animIterator.hasNext()) {
                        crate.playAnimation(animIterator.next().getId());
                        animIterator.remove();
                    }
                }
            }
        }.runTaskLater(MagicCrates.getInstance(), (long) (duration * 20));
    }

    @Override
    public void stopAnimation() {
        if(crate == null) return;
        CrateIA crateIA = (CrateIA) this.crate;
        // The entity is stopped before the task is cancelled, so neither the model nor the queue
        // advances.
        crateIA.getCustomEntity().stopAnimation();
        task.cancel();
    }
}
