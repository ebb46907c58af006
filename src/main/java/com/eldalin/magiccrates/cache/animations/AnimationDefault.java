/*
 * Plays a named animation on a plain chest crate. It runs the animation's commands, sends the
 * player a fake chest open or close through the version handler, plays the sound and fires a
 * STARTING event. A task scheduled after `duration` seconds marks the animation finished, fires
 * ENDING and starts the head of the crate's animation queue. Each ending starts the next queued
 * animation, so queued animations play one after another.
 */
package com.eldalin.magiccrates.cache.animations;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationState;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.Sound;
import com.eldalin.magiccrates.cache.crates.CrateDefault;
import com.eldalin.magiccrates.events.CrateAnimationEvent;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AnimationDefault extends Animation {
    public AnimationDefault(Crate crate, String id) {
        super(crate, id);
    }

    public AnimationDefault(String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        super(id, name, animationId, in, out, speed, loop, duration, sound, commands);
    }

    public AnimationDefault(Crate crate, String id, String name, String animationId, double in, double out, double speed, boolean loop, double duration, Sound sound, List<String> commands) {
        super(crate, id, name, animationId, in, out, speed, loop, duration, sound, commands);
    }

    @Override
    public void playAnimation() {
        Player player = crate.getPlayer();
        if(player == null) {
            return;
        }
        runCommands();
        CrateDefault crateDefault = (CrateDefault) crate;
        // The chest opens when the animation id is "open" in any case, and closes for every other
        // id.
        MagicCrates.getInstance().getVersion().fakeChestAnimation(crateDefault.getPlayer(), crateDefault.generateLocation().getCrate(), id.equalsIgnoreCase("open"));
        if(sound != null) {
            sound.playSound(player);
        }
        Bukkit.getPluginManager().callEvent(new CrateAnimationEvent(crateDefault, this, AnimationState.STARTING));
        // Captured because inside the anonymous runnable `this` refers to the runnable, not the
        // animation.
        Animation animation = this;
        task = new BukkitRunnable() {
            @Override
            public void run() {
                finish = true;
                Bukkit.getPluginManager().callEvent(new CrateAnimationEvent(crateDefault, animation, AnimationState.ENDING));
                if(crate.getQueueAnim().size() > 0) {
                    Iterator<Animation> animIterator = crate.getQueueAnim().iterator();
                    if(animIterator.hasNext()) {
                        // Only the head of the queue is started and then removed. Its own end task
                        // will start the following entry.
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
        // Cancelling prevents the ENDING event and the start of the next queued animation.
        task.cancel();
    }
}
