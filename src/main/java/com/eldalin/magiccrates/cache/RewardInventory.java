/*
 * Owns a chest-style inventory that shows a crate's current reward and opens it for the crate's
 * player. setCrate must come before createInventory, which builds the inventory and fills it at
 * once through setItems. Items beyond the configured display slots go straight into the player's
 * inventory. getClone copies the title, the rows and the slot list reference, but not the crate or
 * the built inventory.
 */
package com.eldalin.magiccrates.cache;

import com.eldalin.magiccrates.api.Crate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class RewardInventory implements InventoryHolder {
    private Inventory inventory;
    private Crate crate;
    private int rows;
    private String title;
    private List<Integer> rewardDisplaySlots;

    public RewardInventory(){
        this.rows = 1;
        this.title = "";
        rewardDisplaySlots = new ArrayList<>();
    }

    /**
     * The slot list is stored as passed, not copied, so getClone and the original share it.
     */
    public RewardInventory(String title, int rows, List<Integer> rewardDisplaySlots){
        this.rows = rows;
        this.title = title;
        this.rewardDisplaySlots = rewardDisplaySlots;
    }

    public void createInventory(){
        // Size is rows times nine, e.g. 3 rows give 27 slots. Without a crate, setItems returns
        // early and the inventory is built but never opened.
        inventory = Bukkit.createInventory(this, (this.rows * 9), this.title);
        setItems();
    }

    public void setItems(){
        if(crate == null) return;
        ItemReward itemReward = crate.getCurrentItemReward();
        if(itemReward == null) return;
        if(rewardDisplaySlots.size() == 0) return;
        // With one display slot, the first item is shown and each later non-null item is given to
        // the player; e.g. with 3 items, item 0 is shown and items 1 and 2 are given.
        if(rewardDisplaySlots.size() == 1){
            if(itemReward.getItems().size() >= 1){
                inventory.setItem(rewardDisplaySlots.get(0), itemReward.getItems().get(0));
                for(int i = 1; i < itemReward.getItems().size(); i++){
                    ItemStack item = itemReward.getItems().get(i);
                    if(item == null) continue;
                    giveItem(item);
                }
                crate.getPlayer().openInventory(inventory);
                return;
            }
            inventory.setItem(rewardDisplaySlots.get(0), crate.getCurrentItemReward().getPreview());
            crate.getPlayer().openInventory(inventory);
            return;
        }
        // With no items, the preview is shown in the first display slot.
        if(itemReward.getItems().isEmpty()) inventory.setItem(rewardDisplaySlots.get(0), itemReward.getPreview());
        // sizeReward counts items placed by position. With 3 slots and 5 items it reaches 3, and
        // items 3 and 4 are given. With 3 slots and 2 items it stops at 2, because get(2) throws
        // and the exception is swallowed.
        int sizeReward = 0;
        for(int i = 0; i < rewardDisplaySlots.size(); i++){
            try{
                ItemStack itemStack = crate.getCurrentItemReward().getItems().get(i);
                sizeReward++;
                // A null item still counts: its slot stays empty and it is not given later.
                if(itemStack == null) continue;
                inventory.setItem(rewardDisplaySlots.get(i), itemStack);
            }catch (IndexOutOfBoundsException exception){
            }
        }
        if(sizeReward < itemReward.getItems().size()) {
            for (int i = sizeReward; i < itemReward.getItems().size(); i++) {
                ItemStack item = itemReward.getItems().get(i);
                if(item == null) continue;
                giveItem(item);
            }
        }
        crate.getPlayer().openInventory(inventory);
    }

    /**
     * What does not fit in the player's inventory is dropped at the player's feet.
     */
    private void giveItem(ItemStack item){
        Player player = crate.getPlayer();
        for(ItemStack left : player.getInventory().addItem(item).values()){
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }

    public void setCrate(Crate crate){
        this.crate = crate;
    }

    public Crate getCrate(){
        return crate;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Requires at least one configured slot.
     */
    public int getRewardDisplaySlot(){
        return rewardDisplaySlots.get(0);
    }

    /**
     * Joins the slots with commas and no spaces, e.g. slots 10, 13 and 16 give "10,13,16"; an
     * empty list gives an empty string.
     */
    public String getRewardDisplaySlotsFormat(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < rewardDisplaySlots.size(); i++){
            sb.append(rewardDisplaySlots.get(i));
            if(i != rewardDisplaySlots.size() - 1) sb.append(",");
        }
        return sb.toString();
    }

    public List<Integer> getRewardDisplaySlots() {
        return rewardDisplaySlots;
    }

    public String getTitle() {
        return title;
    }

    public RewardInventory getClone(){
        return new RewardInventory(this.title, this.rows, this.rewardDisplaySlots);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setRewardDisplaySlots(List<Integer> rewardDisplaySlots) {
        this.rewardDisplaySlots = rewardDisplaySlots;
    }

    public void addRewardDisplaySlot(int slot) {
        rewardDisplaySlots.add(slot);
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
