/*
 * Ties a crate to a world location. For the default location type only, it tags the block there
 * with the crate's id as "crateId" metadata. Subclasses supply the model: removeLocation clears
 * the tag, then asks the subclass to remove its model.
 */
package com.eldalin.magiccrates.api;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationDefault;

import org.bukkit.Location;
import org.bukkit.metadata.FixedMetadataValue;

public abstract class CrateLocation {
    protected Location location;
    protected Crate crate;

    /**
     * Crate stays null here, so setMetadata returns early; calling setCrate later does not tag the
     * block.
     */
    public CrateLocation(Location location){
        this.location = location;
        setMetadata();
    }

    public CrateLocation(Crate crate, Location location) {
        this.crate = crate;
        this.location = location;
        setMetadata();
    }

    /**
     * Works on a copy with yaw and pitch zeroed, so the stored location keeps its facing.
     */
    public Location getBlockLocation(){
        if(location == null) return null;
        Location loc = location.clone();
        loc.setPitch(0);
        loc.setYaw(0);
        return loc;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Crate getCrate() {
        return crate;
    }

    public void setCrate(Crate crate) {
        this.crate = crate;
    }

    public void removeLocation(){
        clearMetadata();
        removeModel();
    }

    public void setMetadata(){
        if(crate == null) return;
        if(!(this instanceof CrateLocationDefault)) return;
        getBlockLocation().getBlock().setMetadata("crateId", new FixedMetadataValue(MagicCrates.getInstance(), crate.getId()));
    }

    public void clearMetadata(){
        if(!(this instanceof CrateLocationDefault)) return;
        getBlockLocation().getBlock().removeMetadata("crateId", MagicCrates.getInstance());
    }

    public abstract void spawnModel();
    protected abstract void removeModel();
}
