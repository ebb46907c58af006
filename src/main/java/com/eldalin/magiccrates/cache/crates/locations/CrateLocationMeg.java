/*
 * Placed crate location that puts the crate's model-engine model on an invisible armor stand in
 * place of the block. spawnModel always clears the previous model first, and removeModel takes
 * away both the model and the stand.
 */
package com.eldalin.magiccrates.cache.crates.locations;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;
import com.cryptomorin.xseries.XMaterial;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.metadata.FixedMetadataValue;

public class CrateLocationMeg extends CrateLocation {

    private UUID physicUniqueId;
    private ArmorStand armorStand;

    public CrateLocationMeg(Location location) {
        super(location);
    }

    public CrateLocationMeg(Crate crate, Location location) {
        super(crate, location);
    }

    @Override
    public void spawnModel() {
        removeModel();
        MagicCrates plugin = MagicCrates.getInstance();
        // If the engine does not know the model name, nothing is spawned and the block stays.
        if (!plugin.getModelEngine().existModel(crate.getModel())) return;
        armorStand = location.getWorld().spawn(location, ArmorStand.class);
        armorStand.setInvisible(true);
        // Not persistent, so the stand is not saved with its chunk and does not return after a
        // restart.
        armorStand.setPersistent(false);
        armorStand.setMetadata("crateId", new FixedMetadataValue(plugin, crate.getId()));
        physicUniqueId = plugin.getModelEngine().spawnModel(armorStand, crate.getModel());
        getBlockLocation().getBlock().setType(XMaterial.AIR.parseMaterial());
    }

    @Override
    public void removeModel() {
        if (physicUniqueId == null) return;
        // A null player is passed because this model was spawned on the armor stand for the world,
        // not for one viewer.
        MagicCrates.getInstance().getModelEngine().removePlayerModel(physicUniqueId, crate.getModel(), null);
        armorStand.remove();
        physicUniqueId = null;
    }
}
