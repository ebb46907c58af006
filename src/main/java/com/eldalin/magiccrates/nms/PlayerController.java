/*
 * Holds one player's fake crate-animation entities: a camera stand, a stand riding the player, and
 * a reward item. Subclasses create and remove them with packets. This base keeps only the player's
 * UUID and looks up the Player on each call, so getPlayer yields null while the player is offline.
 */
package com.eldalin.magiccrates.nms;

import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.cache.ItemReward;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public abstract class PlayerController {
    /**
     * These fields hold Bukkit views of the fake entities. Each is set by its create method and is
     * null until then.
     */
    protected LivingEntity spectate;
    protected ArmorStand punch;
    protected Item item;
    protected UUID uniqueId;

    public PlayerController(Player player) {
        this.uniqueId = player.getUniqueId();
    }

    public abstract void createSpectate(Location location);

    public abstract void removeSpectate();

    public abstract void createPunch(Location location);

    public abstract void removePunch();

    public abstract void removeItem();

    public abstract void createItem(Location location, ItemReward itemReward);

    public abstract void changeItem(ItemReward itemReward);

    public abstract void itemOptions(AnimationReward animationReward);

    public abstract void itemSetVelocity(Location target, float force);

    public ArmorStand getPunch(){
        return punch;
    }

    public LivingEntity getSpectate(){
        return spectate;
    }

    public Item getItem() {
        return item;
    }

    public Player getPlayer() {
        return Bukkit.getPlayer(this.uniqueId);
    }
}
