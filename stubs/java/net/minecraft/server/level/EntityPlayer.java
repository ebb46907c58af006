// Stand-in for the server internals (net.minecraft.server.level.EntityPlayer): the NMS side of a joined Bukkit player; b and c are the same connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.StandInPlayer;

public class EntityPlayer extends Entity {
    public final PlayerConnection b, c;
    public IChatBaseComponent listName;
    private final StandInPlayer player;

    public EntityPlayer(StandInPlayer player) {
        super(null, null, player.getEntityId());
        this.player = player;
        this.b = this.c = new PlayerConnection(player);
    }

    public GameProfile getProfile() { return player.getProfile(); }
    public GameProfile fp() { return player.getProfile(); }
    public GameProfile fq() { return player.getProfile(); }
    /**
     * The silent flag is ignored in this stub; in the server it decides whether the equip sound
     * plays.
     */
    public void setSlot(EnumItemSlot slot, ItemStack item, boolean silent) { setInventorySlot(slot.inventorySlot, item); }
    public void setItemSlot(EnumItemSlot slot, ItemStack item, boolean silent) { setInventorySlot(slot.inventorySlot, item); }

    protected void setInventorySlot(int slot, ItemStack item) {
        player.getInventory().setItem(slot, item == null ? null : item.asBukkit());
    }

    @Override
    public StandInPlayer getBukkitEntity() { return player; }

    @Override
    protected String craftClass() { return "CraftPlayer"; }
}
