/*
 * Reacts to the plugin's crate events. Join and exit events run the crate's configured command
 * sets. Animation events drive the reward display, but only for the animation with id "open". For
 * any state other than ENDING, a task is scheduled that spawns the reward item through the
 * player's controller after the reward's delay. The ENDING state swaps the boss bars in the
 * player's PlayerData and marks the reward as shown.
 */
package com.eldalin.magiccrates.listeners;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationState;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.events.CrateAnimationEvent;
import com.eldalin.magiccrates.events.PlayerExitCrateEvent;
import com.eldalin.magiccrates.events.PlayerJoinCrateEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class CrateListener implements Listener {

    private final MagicCrates plugin = MagicCrates.getInstance();

    @EventHandler
    public void onJoinCrate(PlayerJoinCrateEvent event) {
        Crate crate = event.getCrate();
        crate.executeJoinCommands();
    }

    @EventHandler
    public void onExitCrate(PlayerExitCrateEvent event) {
        Crate crate = event.getCrate();
        crate.executeExitCommands();
    }

    @EventHandler
    public void onCrateAnimation(CrateAnimationEvent event) {
        Crate crate = event.getCrate();
        // The player is read from the crate at handling time, not from the event's stored player;
        // if the crate no longer has a player, nothing happens.
        Player player = crate.getPlayer();
        if (player == null) return;
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if (playerData == null) return;
        AnimationState animationState = event.getAnimationState();
        Animation animation = event.getAnimation();
        // Only the animation whose id is "open", in any letter case, is handled; all other
        // animations are ignored.
        if (!animation.getId().equalsIgnoreCase("open")) return;
        // Each non-ENDING state that arrives schedules its own reward display.
        if (animationState != AnimationState.ENDING) {
            // A location set is generated before scheduling; a null result means the crate has no
            // locations, which is logged and ends the handling.
            Locations locations = crate.generateLocation();
            if (locations == null) {
                plugin.getLogger().warning("Crate " + crate.getId() + " has no locations!");
                return;
            }
            // The delay is getTimeToShow in server ticks, at 20 per second, so 40 means about 2
            // seconds, and the task runs off the main thread. The task reads the reward and
            // current item when it runs, not when it is scheduled.
            plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                if (crate == null) return;
                switch (crate.getReward().getAnimation()) {
                    // FLOAT and LAUNCH spawn the item at the crate location and push it toward the
                    // reward location with the reward's force. The _SORT variants also call
                    // sortRewardAnimation.
                    case FLOAT:
                    case LAUNCH:
                            playerData.getController().createItem(locations.getCrate(), crate.getCurrentItemReward());
                            playerData.getController().itemOptions(crate.getReward().getAnimation());
                            playerData.getController().itemSetVelocity(crate.getCurrentLocation().getRewardLocation(), crate.getReward().getForce());
                        break;
                    case FLOAT_SORT:
                    case LAUNCH_SORT:
                            playerData.getController().createItem(locations.getCrate(), crate.getCurrentItemReward());
                            playerData.getController().itemOptions(crate.getReward().getAnimation());
                            playerData.getController().itemSetVelocity(crate.getCurrentLocation().getRewardLocation(), crate.getReward().getForce());
                            crate.sortRewardAnimation();
                        break;
                    // The static variants create the item directly at the reward location and give
                    // it no velocity. The switch has no default, so any other value spawns nothing
                    // but still reaches the sound below.
                    case FLOAT_STATIC:
                            playerData.getController().createItem(crate.getCurrentLocation().getRewardLocation(), crate.getCurrentItemReward());
                            playerData.getController().itemOptions(crate.getReward().getAnimation());
                        break;
                    case FLOAT_STATIC_SORT:
                            playerData.getController().createItem(crate.getCurrentLocation().getRewardLocation(), crate.getCurrentItemReward());
                            playerData.getController().itemOptions(crate.getReward().getAnimation());
                            crate.sortRewardAnimation();
                    break;
                }
                // The sound plays after the switch, whatever the animation type, whenever a sound
                // is configured.
                if (crate.getReward().getSound() != null) {
                    crate.getReward().getSound().playSound(player);
                }
            }, crate.getReward().getTimeToShow());
            return;
        }
        // At ENDING, the opening bar is replaced by the reclaim bar. The reroll bar is added only
        // while the crate's re-roll count is above zero.
        playerData.removeBossBar("opening-crate");
        playerData.showBossBar("reclaim-reward");
        if (crate.getReRolls() > 0) {
            // This is called before the reroll bar is shown, so the bar is shown with its updated
            // state.
            playerData.bossBarReRollChanged();
            playerData.showBossBar("reroll-crate");
        }
        // The reward flag is set last, after the bars are in place.
        playerData.setShowReward(true);
    }
}
