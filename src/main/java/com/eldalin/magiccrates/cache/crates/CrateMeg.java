/*
 * Crate variant whose model comes from the plugin's model engine. A world spawn puts the model on
 * an armor stand made by the version adapter, while a per-player spawn keeps the returned id in
 * megUniqueId and registers the player for it. removeModel uses that id, the model name and the
 * current player to take the model away, and logs and stops when no per-player spawn has set the
 * id. Every constructor calls setMeg(true) to flag the type, and adding a location spawns that
 * location's model before storing it and saving.
 */
package com.eldalin.magiccrates.cache.crates;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;
import com.eldalin.magiccrates.api.Key;
import com.eldalin.magiccrates.api.Reward;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.RewardInventory;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationMeg;
import com.eldalin.magiccrates.files.FileCreator;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class CrateMeg extends Crate {

    /**
     * Id from the last per-player spawn; the world overload leaves it unchanged.
     */
    private UUID megUniqueId;

    public CrateMeg(Crate crate) {
        super(crate);
        this.setMeg(true);
    }

    public CrateMeg(String id, FileCreator file) {
        super(id, file);
        this.setMeg(true);
    }

    public CrateMeg(String id, String name, boolean enabled, ItemStack item, Key key, Map<String, ItemReward> rewards, Map<String, Locations> optionsLocations, String model, Map<String, Animation> animations, boolean random, FileCreator file, Locations defaultLocations, int reRolls, RewardInventory rewardInventory, RewardPrevInventory rewardPrevInventory, Reward reward, List<CrateLocation> crateLocations, boolean physical, List<String> joinCommands, List<String> exitCommands, boolean skipAnimation) {
        super(id, name, enabled, item, key, rewards, optionsLocations, model, animations, random, file, defaultLocations, reRolls, rewardInventory, rewardPrevInventory, reward, crateLocations, physical, joinCommands, exitCommands, skipAnimation);
        this.setMeg(true);
    }

    @Override
    public void spawnModel(Location location) {
        MagicCrates plugin = MagicCrates.getInstance();
        // The version adapter builds the armor stand that carries the model; the engine's return
        // value is not kept here.
        ArmorStand armorStand = plugin.getVersion().createArmorStand(location, null);

        plugin.getModelEngine().spawnModel(armorStand, this.getModel());
    }

    @Override
    public void spawnModel(Location location, Player player) {
        MagicCrates plugin = MagicCrates.getInstance();
        megUniqueId = plugin.getModelEngine().spawnModel(location, this.getModel(), player);
        // The spawned model is then registered for this player under the returned id.
        plugin.getModelEngine().addPlayerModel(megUniqueId, player);
    }

    @Override
    public void removeModel() {
        if(megUniqueId == null) {
            Bukkit.getLogger().info("ModelEntity not exist");
            return;
        }
        Player player = getPlayer();
        MagicCrates plugin = MagicCrates.getInstance();
        // The engine is given both the id and the model name to find the model to take away for
        // this player.
        plugin.getModelEngine().removePlayerModel(megUniqueId, getModel(), player);
    }

    @Override
    public void addCrateLocation(Player player, Location location) {
        if (getCrateLocation(location)) {
            removeCrateLocation(location);
        }
        Location loc = location.clone();
        // Same facing rule as the other crate types: the negated crate-minus-player vector turns
        // the stored copy toward the player.
        Vector dirBetweenLocations = location.toVector().subtract(player.getLocation().toVector()).multiply(-1);
        loc.setDirection(dirBetweenLocations);
        CrateLocationMeg crateLocationMeg = new CrateLocationMeg(this, loc);
        crateLocationMeg.spawnModel();
        crateLocations.add(crateLocationMeg);
        save();
    }

    public UUID getMegUniqueId() {
        return megUniqueId;
    }
}
