/*
 * Builds and drives a paged chest menu that previews a crate's item rewards. Two slot maps
 * cooperate: `slots` is the fixed layout keyed by inventory position, and `slotsPreview` is a
 * working copy that each render rebuilds and fills with the current page's reward slots.
 * `createInventory` opens the menu and `setItems` draws it, while `interact` turns clicks into
 * `nextPage`/`backPage` redraws. `update` rebuilds the layout from an edited inventory by reading
 * placeholder names and lore. A crate must be set before `createInventory`, because `setItems`
 * reads its rewards.
 */
package com.eldalin.magiccrates.cache;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RewardPrevInventory implements InventoryHolder {
    /**
     * Null until `createInventory`; every `setItem` call writes into it.
     */
    private Inventory inventory;
    protected int page = 0;
    /**
     * The slot numbers that receive rewards, sorted ascending. Its size is the number of rewards
     * per page.
     */
    protected List<Integer> slotsToShow;
    /**
     * Reward index reached by the last `setItems` call, or the first out-of-range index if that
     * page ran short; `nextPage` and the next-page button both test `index + 1` against the reward
     * count.
     */
    protected int index = 0;

    private Crate crate;
    private String title = "§6Reward Preview";
    private int rows = 6;
    private final Map<Integer, Slot> slots;
    /**
     * Rebuilt from `slots` on each render, so reward slots added for one page vanish on the next.
     */
    private Map<Integer, Slot> slotsPreview;

    public RewardPrevInventory() {
        this.slots = new HashMap<>();
        // Position -1 is outside the inventory, so the template is never drawn and `getSlot(int)`
        // never returns it for a click.
        addRealSlot(new Slot("reward-preview-template", Utils.defaultRewardTemplate(), -1));
        addRealSlot(new Slot("prev-page-template", Utils.defaultPreviousPage(), 38));
        addRealSlot(new Slot("next-page-template", Utils.defaultNextPage(), 42));
        this.slotsPreview = new HashMap<>(slots);
        // Three reward positions, so the default menu shows three rewards per page.
        List<Integer> slotsToShow =  new LinkedList<>(Arrays.asList(21, 22, 23));
        Collections.sort(slotsToShow);
        this.slotsToShow = slotsToShow;
    }

    /**
     * `slots` is stored as given and `slotsToShow` is sorted in place, so the caller's map and
     * list become this menu's state.
     */
    public RewardPrevInventory(String title, int rows, Map<Integer, Slot> slots, List<Integer>  slotsToShow) {
        this.title = title;
        this.rows = rows;
        this.slots = slots;
        this.slotsPreview = new HashMap<>(slots);

        Collections.sort(slotsToShow);
        this.slotsToShow = slotsToShow;
    }

    public void createInventory(Player player) {
        // The size is always a multiple of nine. Passing `this` as holder lets a click listener
        // map the inventory back to this menu.
        this.inventory = Bukkit.createInventory(this, rows * 9, title);
        setItems();
        player.openInventory(inventory);
    }

    public void interact(InventoryClickEvent event) {
        // A click outside any inventory has no clicked inventory and is left uncancelled.
        if(event.getClickedInventory() == null) return;
        Slot slot = getSlot(event.getSlot());
        // Positions with no slot are cancelled so items cannot be placed or taken there.
        if(slot == null) {
            event.setCancelled(true);
            return;
        }
        if(slot.getId().equalsIgnoreCase("next-page-template")) {
            nextPage();
        }
        if(slot.getId().equalsIgnoreCase("prev-page-template")) {
            backPage();
        }
        event.setCancelled(true);
    }

    public void setItems(){
        // Clearing and resetting first keeps the previous page's rewards from staying in positions
        // the current page does not fill.
        this.inventory.clear();
        resetSlots();
        // Rewards appear in the iteration order of the crate's reward map.
        List<ItemReward> rewards = new LinkedList<>(crate.getItemRewards().values());
        if(!rewards.isEmpty()) {
            Slot template = getSlot("reward-preview-template");
            for(int i = 0; i < getSlotsToShow().size(); i++) {
                // For example, with three reward positions on page 2, `i = 1` gives index 3 * 2 +
                // 1 = 7.
                index = getSlotsToShow().size() * getPage() + i;
                // On a short last page the loop stops here, and `index` keeps this out-of-range
                // value. For example, with 7 rewards on page 2 it ends at 7, which hides the
                // next-page button.
                if(index >= rewards.size()) break;
                ItemReward reward = rewards.get(index);
                int slot = getSlotsToShow().get(i);
                // The id is the numeric sum plus the suffix, for example page 1 and index 4 give
                // "5_rewards". The draw call below builds the same sum, so the id always matches.
                Slot rewardSlot = new Slot((getPage() + index) + "_rewards", template.transform(reward), slot);
                addSlot(rewardSlot);
                setItemInPaginatedMenu(rewardSlot, page, index, "_rewards");
            }
        }
        // Walks the layout map, not the preview map, so reward slots drawn above are not drawn
        // again.
        for(Slot slot : slots.values()) {
            if(slot.getId().equalsIgnoreCase("reward-preview-template")) continue;
            if(slot.getId().equalsIgnoreCase("next-page-template")) {
                // Shown only when a reward exists past `index`. With no rewards, `index` stays 0
                // and 0 + 1 < 0 fails.
                if(index + 1 < rewards.size()) {
                    setItemInPaginatedMenu(slot, -1, -1, "_rewards");
                }
                continue;
            }
            if(slot.getId().equalsIgnoreCase("prev-page-template")) {
                if(getPage() != 0) {
                    setItemInPaginatedMenu(slot, -1, -1, "_rewards");
                }
                continue;
            }
            // Decorative layout slots have ids that do not end in "_rewards", so they are drawn
            // unconditionally.
            setItemInPaginatedMenu(slot, -1, -1, "_rewards");
        }
    }

    /**
     * Relies on `index` from the last render; if that render already reached the final reward, the
     * page stays put.
     */
    public void nextPage() {
        int size = crate.getItemRewards().size();
        if(index + 1 >= size) return;
        ++page;
        setItems();
    }

    public void backPage() {
        if(page > 0) {
            --page;
            setItems();
        }
    }

    /**
     * Slots whose id lacks the suffix are always drawn. Suffixed slots are drawn only when the id
     * equals the integer sum `page + index` plus the suffix, so passing -1, -1 matches only
     * "-2_rewards".
     */
    public void setItemInPaginatedMenu(Slot slot, int page, int index, String endsWith) {
        if(slot.getId() == null) {
            MagicCrates.getInstance().getLogger().warning("Slot: " + slot.getNumber() + " is Null!");
            return;
        }
        if(!slot.getId().endsWith(endsWith)){
            setItem(slot);
            return;
        }
        if(!slot.getId().equalsIgnoreCase(page + index + endsWith)) return;
        setItem(slot);
    }

    public void setItem(int slot, ItemStack item){
        inventory.setItem(slot, item);
    }

    public void addSlot(Slot slot) {
        // Goes only into the preview map, so the slot lasts until the next `resetSlots`.
        slotsPreview.put(slot.getNumber(), slot);
    }

    public void addRealSlot(Slot slot) {
        slots.put(slot.getNumber(), slot);
    }

    public void setItem(Slot slot) {
        setItem(slot.getNumber(), slot.getItem());
    }

    public Crate getCrate() {
        return crate;
    }

    public void setCrate(Crate crate) {
        this.crate = crate;
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    public String getTitle() {
        return title;
    }

    public int getRows() {
        return rows;
    }

    public Slot getSlot(int slot) {
        return slotsPreview.get(slot);
    }

    public void resetSlots() {
        this.slotsPreview = new HashMap<>(slots);
    }

    /**
     * Case-insensitive linear search of the layout. If ids repeat, whichever comes first in
     * `HashMap` order wins.
     */
    public Slot getRealSlot(String id) {
        for(Slot slot : slots.values()) {
            if(slot.getId().equalsIgnoreCase(id)) return slot;
        }
        return null;
    }

    public Slot getSlot(String id) {
        for(Slot slot : slotsPreview.values()) {
            if(slot.getId().equalsIgnoreCase(id)) return slot;
        }
        return null;
    }

    public Map<Integer, Slot> getSlots() {
        return slots;
    }

    public List<Integer> getSlotsToShow() {
        return slotsToShow;
    }

    /**
     * Joins positions with commas, for example [21, 22, 23] gives "21,22,23", and an empty list
     * gives an empty string.
     */
    public String getSlotsToShowString() {
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < slotsToShow.size(); i++) {
            stringBuilder.append(slotsToShow.get(i));
            if(i == slotsToShow.size() -1) continue;
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

    public int getPage() {
        return page;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Replaces the layout in place from an edited inventory. Scanning positions upward keeps
     * `slotsToShow` ascending without sorting. Items named {REWARD_SLOT_DISPLAY} mark reward
     * positions, and the first one also becomes the template at -1. Items whose last lore line is
     * {REWARD_NEXT_PAGE} or {REWARD_PREV_PAGE} become page buttons with that line removed.
     */
    public void update(Inventory inventory) {
        this.slotsToShow.clear();
        this.slots.clear();
        for(int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if(item == null) continue;
            if(item.getType().isAir()) continue;
            ItemMeta itemMeta = item.getItemMeta();
            if(itemMeta == null) {
                // Plain items get a numeric id one past the current layout size, for example "3"
                // when two slots already exist.
                addRealSlot(new Slot(String.valueOf(slots.size() + 1), item, i));
                continue;
            }
            if(itemMeta.hasDisplayName()) {
                String id = itemMeta.getDisplayName();
                if(id.equalsIgnoreCase("{REWARD_SLOT_DISPLAY}")) {
                    if(getRealSlot("reward-preview-template") == null) {
                        addRealSlot(new Slot("reward-preview-template", item, -1));
                    }
                    // Keeps a position from being listed twice as a reward slot.
                    if(slotsToShow.contains(i)) continue;
                    this.slotsToShow.add(i);
                    continue;
                }
            }
            if(itemMeta.hasLore()) {
                List<String> lore = itemMeta.getLore();
                String lastLine = lore.get(lore.size() - 1);
                if(lastLine.equalsIgnoreCase("{REWARD_NEXT_PAGE}")) {
                    addRealSlot(new Slot("next-page-template", Utils.removeFinalLore(item), i));
                    continue;
                }
                if(lastLine.equalsIgnoreCase("{REWARD_PREV_PAGE}")) {
                    addRealSlot(new Slot("prev-page-template", Utils.removeFinalLore(item), i));
                    continue;
                }
            }
            addRealSlot(new Slot(String.valueOf(slots.size() + 1), item, i));
        }
        // The preview must be refreshed, or clicks would still resolve against the old layout.
        this.slotsPreview = new HashMap<>(slots);
    }

    public RewardPrevInventory getClone() {
        // The constructor copies neither `slots` nor `slotsToShow`, so the clone shares both with
        // this menu and an `update` on either changes both. Page and index start at 0.
        RewardPrevInventory clone = new RewardPrevInventory(this.title, this.rows, this.slots, this.slotsToShow);
        clone.setCrate(crate);
        return clone;
    }
}
