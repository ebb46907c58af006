// Stand-in for the server internals (net.minecraft.server.v1_16_R3.EntityPlayer): playerConnection is the shared connection (field networkManager, whose field channel is the netty channel).
package net.minecraft.server.v1_16_R3;

import net.minecraft.server.network.PlayerConnection;

import org.bukkit.craftbukkit.StandInPlayer;

public class EntityPlayer extends net.minecraft.server.level.EntityPlayer implements Entity {
    public final PlayerConnection playerConnection = b;

    public EntityPlayer(StandInPlayer player) { super(player); }
    public void setSlot(EnumItemSlot slot, ItemStack item) { setInventorySlot(slot.inventorySlot, item); }
}
