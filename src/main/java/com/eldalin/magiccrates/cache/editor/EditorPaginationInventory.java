/*
 * Adds paging to an editor menu. The slot range startSlot..endSlot, minus the exceptions, gives
 * the positions a subclass can fill on each page. backPage and nextPage move the page counter and
 * redraw through setItems. nextPage takes the list size from the crate named by crateId, or from
 * all crates, depending on the menu id, and compares it with index, which nothing in this class
 * changes.
 */
package com.eldalin.magiccrates.cache.editor;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paginated editor menu. page starts at 0. slotsToShow holds the usable slot numbers.
 */
public abstract class EditorPaginationInventory extends EditorInventory {
    protected int page = 0;
    protected List<Integer> slotsToShow;
    protected int startSlot;
    protected int endSlot;
    protected int index = 0;
    protected List<Integer> exceptions;

    public EditorPaginationInventory(String id, String title, int rows, Map<Integer, EditorSlot> slots, int startSlot, int endSlot, List<Integer> exceptions) {
        super(id, title, rows, slots);
        this.startSlot = startSlot;
        this.endSlot = endSlot;
        this.slotsToShow = new ArrayList<>();
        this.exceptions = exceptions;
        // The range is inclusive; e.g. start 10, end 16 and exceptions [13] give [10, 11, 12, 14,
        // 15, 16]. exceptions must not be null.
        for(int i = startSlot; i <= endSlot; i++ ){
            if(!exceptions.contains(i))
                slotsToShow.add(i);
        }
    }

    public void backPage(){
        // Stays on page 0 instead of going negative, and skips the redraw when nothing changes.
        if(this.page > 0){
            this.page--;
            this.setItems();
        }
    }

    public void nextPage(){
        // Stays 0 for any id not listed below, which makes the final check return without paging.
        int size = 0;
        if(getId().equalsIgnoreCase("locations_list")){
            Crate crate = MagicCrates.getInstance().getManager().getCrate(this.crateId);
            // A missing crate or collection leaves the page unchanged.
            if(crate == null) return;
            if(crate.getLocations() == null) return;
            size = crate.getLocations().values().size();
        }
        if(getId().equalsIgnoreCase("animations_list")){
            Crate crate = MagicCrates.getInstance().getManager().getCrate(this.crateId);
            if(crate == null) return;
            if(crate.getAnimations() == null) return;
            size = crate.getAnimations().values().size();
        }
        if(getId().equalsIgnoreCase("rewards_list")){
            Crate crate = MagicCrates.getInstance().getManager().getCrate(this.crateId);
            if(crate == null) return;
            if(crate.getItemRewards() == null) return;
            size = crate.getItemRewards().values().size();
        }
        if(getId().equalsIgnoreCase("crate_list")){
            size = MagicCrates.getInstance().getManager().getCrates().size();
        }
        // Moves on only while entries remain past index; e.g. with 6 rewards, index 4 pages
        // forward but index 5 does not.
        if(index+1 >= size) return;
        this.page++;
        this.setItems();
    }

    public int getEndSlot() {
        return endSlot;
    }

    public int getIndex() {
        return index;
    }

    public List<Integer> getSlotsToShow() {
        return slotsToShow;
    }

    public int getPage() {
        return page;
    }

    public int getStartSlot() {
        return startSlot;
    }

    public List<Integer> getExceptions() {
        return exceptions;
    }

    @Override
    public String toString() {
        return "EditorPaginationInventory{" +
                "inventory=" + inventory +
                ", title='" + title + '\'' +
                ", rows=" + rows +
                ", slots=" + slots +
                ", page=" + page +
                ", slotsToShow=" + slotsToShow +
                ", startSlot=" + startSlot +
                ", endSlot=" + endSlot +
                ", index=" + index +
                '}';
    }
}
