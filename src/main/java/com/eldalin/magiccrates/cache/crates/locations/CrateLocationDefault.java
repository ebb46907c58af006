/*
 * Placed location of a crate with no custom model; both model hooks do nothing, so the block at
 * the location is left as it is.
 */
package com.eldalin.magiccrates.cache.crates.locations;

import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;

import org.bukkit.Location;

public class CrateLocationDefault extends CrateLocation {
    public CrateLocationDefault(Location location) {
        super(location);
    }

    public CrateLocationDefault(Crate crate, Location location) {
        super(crate, location);
    }

    @Override
    public void spawnModel() {

    }

    @Override
    public void removeModel() {

    }
}
