/*
 * Crate variant with no custom model: its look is a fake block, made from the type of the crate's
 * item, that is sent to one player and later replaced by the real block at the crate spot. The
 * full-field constructor passes an empty string as the model name to Crate. Adding a placed
 * location stores a copy turned to face the player, then saves the crate.
 */
package com.eldalin.magiccrates.cache.crates;

import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;
import com.eldalin.magiccrates.api.Key;
import com.eldalin.magiccrates.api.Reward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.RewardInventory;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationDefault;
import com.eldalin.magiccrates.files.FileCreator;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class CrateDefault extends Crate {

    public CrateDefault(Crate crate) {
        super(crate);
    }

    public CrateDefault(String id, FileCreator file) {
        super(id, file);
    }

    public CrateDefault(String id, String name, boolean enabled, ItemStack item, Key key, Map<String, ItemReward> rewards, Map<String, Locations> optionsLocations, Map<String, Animation> animations, boolean random, FileCreator file, Locations defaultLocations, int reRolls, RewardInventory rewardInventory, RewardPrevInventory rewardPrevInventory, Reward reward, List<CrateLocation> crateLocations, boolean physical, List<String> joinCommands, List<String> exitCommands, boolean skipAnimation) {
        super(id, name, enabled, item, key, rewards, optionsLocations, "", animations, random, file, defaultLocations, reRolls, rewardInventory, rewardPrevInventory, reward, crateLocations, physical, joinCommands, exitCommands, skipAnimation);
    }

    /**
     * Does nothing, so this crate type places no model in the world for everyone.
     */
    @Override
    public void spawnModel(Location location) {

    }

    @Override
    public void spawnModel(Location location, Player player) {
        // Only this player's client sees the block change; the world keeps its real block, which
        // removeModel sends back to the player.
        player.sendBlockChange(location, this.item.getType().createBlockData());
    }

    @Override
    public void removeModel() {
        Player player = getPlayer();
        if (player == null) return;
        // Returns quietly when there is no current player or the generated crate spot is null.
        Location location = generateLocation().getCrate();
        if (location == null) return;
        player.sendBlockChange(location, location.getBlock().getBlockData());
    }

    @Override
    public void addCrateLocation(Player player, Location location) {
        // Removing a matching entry first means placing at the same spot replaces that entry
        // instead of adding a second one.
        if (getCrateLocation(location)) {
            removeCrateLocation(location);
        }
        Location loc = location.clone();
        // Crate position minus player position, negated, points from the crate toward the player;
        // e.g. crate (10,64,10) and player (10,64,15) give (0,0,-5), then (0,0,5), so the stored
        // copy faces the player.
        Vector dirBetweenLocations = location.toVector().subtract(player.getLocation().toVector()).multiply(-1);
        loc.setDirection(dirBetweenLocations);
        crateLocations.add(new CrateLocationDefault(this, loc));
        save();
    }
}
