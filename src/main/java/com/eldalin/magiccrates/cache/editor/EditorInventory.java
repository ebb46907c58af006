/*
 * Base for chest-style editor menus that pass themselves as the holder of the inventory they
 * create. createInventory builds a rows × 9 inventory, lets the subclass draw it through setItems,
 * then opens it for the player; every setItem call needs that inventory to exist, so
 * createInventory or setInventory must come first. Two slot maps are kept: slots is the fixed
 * layout passed in, while slotsPreview is a copy that lookups, additions, removals and click
 * actions use, and resetSlots restores it from slots.
 */
package com.eldalin.magiccrates.cache.editor;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.editor.crate.CrateEditor;
import com.eldalin.magiccrates.cache.editor.crate.CratePaginationEditor;
import com.eldalin.magiccrates.callback.CallBack;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public abstract class EditorInventory implements InventoryHolder {
    protected String id;
    protected Inventory inventory;
    protected final String title;
    protected final int rows;
    protected Map<Integer, EditorSlot> slots;
    protected Map<Integer, EditorSlot> slotsPreview;
    protected EditorInventory parent;
    protected String crateId;
    protected String rewardId;
    protected String animationId;
    protected String locationId;

    public EditorInventory(String id, String title, int rows, Map<Integer, EditorSlot> slots) {
        this.id = id;
        this.title = title;
        this.rows = rows;
        this.slots = slots;
        // Copied so that adding or removing preview slots leaves the base layout map untouched;
        // resetSlots relies on that to restore it.
        this.slotsPreview = new HashMap<>(slots);
    }

    public void createInventory(Player player){
        // The inventory is assigned before setItems because every draw writes into it; 3 rows give
        // 27 slots.
        this.inventory = Bukkit.createInventory(this, rows * 9, title);
        setItems();
        player.openInventory(inventory);
    }

    public abstract void interact(InventoryClickEvent e);
    public abstract void setItems();

    public void setItem(int slot, ItemStack itemStack){
        inventory.setItem(slot, itemStack);
    }

    public void addSlot(EditorSlot editorSlot){
        slotsPreview.put(editorSlot.getSlot(), editorSlot);
    }

    public void setItem(EditorSlot editorSlot){
        setItem(editorSlot.getSlot(), editorSlot.getItemView());
    }

    /**
     * Places each reward item in the first free slot in turn and stops once none is left; e.g.
     * with 2 free slots and 4 items, only the first 2 are placed.
     */
    public void setItemsReward(ItemReward itemReward){
        for (ItemStack item : itemReward.getItems()){
            int emptySlot = inventory.firstEmpty();
            // Inventory is full
            if(emptySlot == -1) break;
            setItem(emptySlot, item);
        }
    }

    public void setItemInPaginatedMenu(EditorSlot editorSlot, int page, int index, String templateName){
        if(editorSlot.getItemStack() == null){
            MagicCrates.getInstance().getLogger().warning("Slot: " + editorSlot.getSlot() + " is Null!");
            return;
        }
        // Slots whose id ends with the template name are drawn only for the matching entry. page +
        // index is added as numbers before the string is joined, so page 1, index 2 and template
        // "reward" match the id "3reward", ignoring case. Other slots are drawn as they are.
        if(editorSlot.getId().endsWith(templateName)){
            if(editorSlot.getId().equalsIgnoreCase(page + index + templateName)){
                setItem(editorSlot);
            }
        }else {
            setItem(editorSlot);
        }
    }

    public void clearItems(){
        inventory.clear();
    }
    public EditorSlot getSlot(int slot){
        return slotsPreview.get(slot);
    }
    public EditorSlot getSlot(String id){
        // Linear scan with a case-sensitive match that returns the first hit in map iteration
        // order, or null if no slot has the id.
        for(EditorSlot editorSlot : slotsPreview.values()){
            if(editorSlot.getId().equals(id)){
                return editorSlot;
            }
        }
        return null;
    }

    public void removeSlot(int slot){
        slotsPreview.remove(slot);
    }

    public void removeSlot(EditorSlot editorSlot){
        slotsPreview.remove(editorSlot.getSlot());
    }

    public void runAction(Player player, int slot, CallBack callBack, ClickType clickType) {
        // Clicks on positions with no entry in slotsPreview are ignored, so no action or callback
        // runs.
        EditorSlot editorSlot = getSlot(slot);
        if (editorSlot == null) return;
        editorSlot.runAction(player, callBack, clickType);
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void resetSlots(){
        slotsPreview = new HashMap<>(slots);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public EditorInventory getParent() {
        return parent;
    }

    public void setParent(EditorInventory parent) {
        this.parent = parent;
    }

    public String getTitle() {
        return title;
    }

    public int getRows() {
        return rows;
    }

    /**
     * The clone gets only id, title, rows, the base slots map and, for the pagination editor, its
     * slot range and exceptions. Preview changes, parent and the crate, reward, animation and
     * location ids are not passed on, and any other subclass yields null.
     */
    public EditorInventory getClone(){
        EditorInventory clone = null;
        if(this instanceof CratePaginationEditor editor){
            clone = new CratePaginationEditor(id, title, rows, slots, editor.getStartSlot(), editor.getEndSlot(), editor.getExceptions());
        }else if(this instanceof CrateEditor){
            clone = new CrateEditor(id, title, rows, slots);
        }
        return clone;
    }

    public String getCrateId() {
        return crateId;
    }

    public void setCrateId(String crateId) {
        this.crateId = crateId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getAnimationId() {
        return animationId;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public String getId() {
        return id;
    }

    public List<ItemStack> getItems(){
        List<ItemStack> items = new ArrayList<>();
        for(int i = 0; i < inventory.getSize(); i++){
            ItemStack item = inventory.getItem(i);
            // Skips empty and air slots and returns the remaining stacks in slot order.
            if(item == null || item.getType() == XMaterial.AIR.parseMaterial()) continue;
            items.add(item);
        }
        return items;
    }
}
