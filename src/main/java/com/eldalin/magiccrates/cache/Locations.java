/*
 * Holds three optional positions under an id: one for the crate, one for the player and one where
 * the reward appears. Any of them may be null, and the id-only constructor leaves all three unset.
 */
package com.eldalin.magiccrates.cache;

import org.bukkit.Location;

public class Locations {
    /**
     * The id is fixed at construction; only the three positions can change.
     */
    private final String id;
    private Location crate;
    private Location player;
    private Location rewardLocation;

    public Locations(String id){
        this(id, null, null, null);
    }

    public Locations(String id, Location crate, Location player, Location rewardLocation) {
        this.id = id;
        this.crate = crate;
        this.player = player;
        this.rewardLocation = rewardLocation;
    }

    public String getId(){
        return id;
    }

    public Location getCrate() {
        return crate;
    }

    public Location getPlayer() {
        return player;
    }

    public Location getRewardLocation() {
        return rewardLocation;
    }

    public void setCrate(Location crate) {
        this.crate = crate;
    }

    public void setPlayer(Location player) {
        this.player = player;
    }

    public void setRewardLocation(Location rewardLocation) {
        this.rewardLocation = rewardLocation;
    }
}
