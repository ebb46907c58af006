/*
 * Crate variant that shows an ItemsAdder custom entity as its model, spawned either for the world
 * or for one viewing player. Every constructor calls setIA(true) after the base constructor so the
 * crate is flagged as this type. Both spawn overloads store the spawned entity in customEntity,
 * which removeModel later reads to remove each bone for the current player and then destroy the
 * entity. Adding a location also spawns that location's own model before the location is stored
 * and the crate is saved.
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
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationIA;
import com.eldalin.magiccrates.files.FileCreator;

import dev.lone.itemsadder.api.CustomEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class CrateIA extends Crate {

    /**
     * Entity from the most recent call of either spawnModel overload; null until one runs, and
     * removeModel does nothing while it is null.
     */
    private CustomEntity customEntity;

    public CrateIA(Crate crate) {
        super(crate);
        this.setIA(true);
    }

    public CrateIA(String id, FileCreator file) {
        super(id, file);
        this.setIA(true);
    }

    public CrateIA(String id, String name, boolean enabled, ItemStack item, Key key, Map<String, ItemReward> rewards, Map<String, Locations> optionsLocations, String model, Map<String, Animation> animations, boolean random, FileCreator file, Locations defaultLocation, int reRolls, RewardInventory rewardInventory, RewardPrevInventory rewardPrevInventory, Reward reward, List<CrateLocation> crateLocations, boolean physical, List<String> joinCommands, List<String> exitCommands, boolean skipAnimation) {
        super(id, name, enabled, item, key, rewards, optionsLocations, model, animations, random, file, defaultLocation, reRolls, rewardInventory, rewardPrevInventory, reward, crateLocations, physical, joinCommands, exitCommands, skipAnimation);
        this.setIA(true);
    }

    public CustomEntity getCustomEntity() {
        return customEntity;
    }

    @Override
    public void spawnModel(Location location) {
        customEntity = CustomEntity.spawn(this.getModel(), location);
        // Teleporting after the spawn puts the entity at the location again, with the location's
        // facing; it is then made invulnerable and silent.
        customEntity.getEntity().teleport(location);
        customEntity.getEntity().setInvulnerable(true);
        customEntity.getEntity().setSilent(true);
    }

    @Override
    public void spawnModel(Location location, Player player) {
        // Passes a list holding only this player to the spawn call.
        customEntity = CustomEntity.spawn(this.getModel(), location, Collections.singletonList(player), false, true, false, null);
    }

    @Override
    public void removeModel() {
        if(customEntity == null) return;
        Player player = getPlayer();
        if (player == null) return;
        // Each bone is removed for the player by its id through the version adapter before the
        // entity itself is destroyed.
        for (CustomEntity.Bone bone : customEntity.getBones()) {
            MagicCrates.getInstance().getVersion().removeEntity(bone.getId(), player);
        }
        customEntity.destroy();
    }

    @Override
    public void addCrateLocation(Player player, Location location) {
        if (getCrateLocation(location)) {
            removeCrateLocation(location);
        }
        Location loc = location.clone();
        Vector dirBetweenLocations = location.toVector().subtract(player.getLocation().toVector()).multiply(-1);
        loc.setDirection(dirBetweenLocations);
        CrateLocationIA crateLocationIA = new CrateLocationIA(this, loc);
        // The location's model is spawned before the entry joins crateLocations and save() runs.
        crateLocationIA.spawnModel();
        crateLocations.add(crateLocationIA);
        save();
    }
}
