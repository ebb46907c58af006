// Stand-in for the Bukkit API (org.bukkit.event.block.BlockBreakEvent), written from this plug-in's calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
    private final Player player;
    private boolean dropItems = true;
    private int exp;

    public BlockBreakEvent(Block theBlock, Player player) {
        super(theBlock);
        this.player = player;
    }

    public Player getPlayer() { return player; }
    /**
     * Nothing reads dropItems or exp back here, unlike Bukkit, whose isDropItems and getExpToDrop
     * return them.
     */
    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
    public void setExpToDrop(int exp) { this.exp = exp; }
}
