/*
 * Placed crate location that shows the crate's ItemsAdder model as a custom entity in place of the
 * block.
 */
package com.eldalin.magiccrates.cache.crates.locations;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;
import com.cryptomorin.xseries.XMaterial;

import dev.lone.itemsadder.api.CustomEntity;

import org.bukkit.Location;
import org.bukkit.metadata.FixedMetadataValue;

public class CrateLocationIA extends CrateLocation {

    private CustomEntity physicCustomEntity;

    public CrateLocationIA(Location location) {
        super(location);
    }

    public CrateLocationIA(Crate crate, Location location) {
        super(crate, location);
    }

    @Override
    public void spawnModel() {
        // Destroys any entity left from an earlier spawn first, so respawning does not leave a
        // second one behind.
        removeModel();
        if (physicCustomEntity != null) return;
        physicCustomEntity = CustomEntity.spawn(crate.getModel(), location);
        // A null result from spawning ends here, so the block is left untouched.
        if (physicCustomEntity == null) return;
        // Tags the entity with the crate id under the key crateId.
        physicCustomEntity.getEntity().setMetadata("crateId", new FixedMetadataValue(MagicCrates.getInstance(), crate.getId()));
        physicCustomEntity.teleport(location);
        physicCustomEntity.getEntity().setSilent(true);
        // Replaces the block at the block position with air so the model takes the spot.
        getBlockLocation().getBlock().setType(XMaterial.AIR.parseMaterial());
    }

    @Override
    public void removeModel() {
        if (physicCustomEntity == null) return;
        physicCustomEntity.destroy();
        physicCustomEntity = null;
    }
}
