/*
 * Builds the contents of a paged editor menu and sends clicks on it to the inherited slot actions.
 * setItems clears the inventory and slot map, then fills this page's display slots with copies of
 * a template item, one per entry, tagging each new slot with the ids its edit action needs. It
 * then places the other configured slots, skipping the template and hiding the next or previous
 * button when no page lies that way. The fill loop writes the inherited index field, which those
 * button checks read afterwards, so it must run first.
 */
package com.eldalin.magiccrates.cache.editor.crate;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.editor.EditorInventoryType;
import com.eldalin.magiccrates.cache.editor.EditorPaginationInventory;
import com.eldalin.magiccrates.cache.editor.EditorSlot;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

/**
 * One editor inventory whose id picks the list it pages: a crate's locations, animations or
 * rewards, or, for any other id, all crates. Each page fills the slots from getSlotsToShow in
 * order.
 */
public class CratePaginationEditor extends EditorPaginationInventory {

    public CratePaginationEditor(String id, String title, int rows, Map<Integer, EditorSlot> slots, int startSlot, int endSlot, List<Integer> exceptions) {
        super(id, title, rows, slots, startSlot, endSlot, exceptions);
    }

    @Override
    public void interact(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        // A click outside any inventory is left uncancelled and ignored.
        if(event.getClickedInventory() == null) return;
        // Clicks on empty slots are cancelled so nothing can be dropped into the menu.
        if(event.getCurrentItem() == null || event.getCurrentItem().getType() == XMaterial.AIR.parseMaterial()) {
            event.setCancelled(true);
            return;
        }
        int slot = event.getSlot();
        ClickType clickType = event.getClick();
        // Clicks in the player's own inventory are cancelled and never reach runAction.
        if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
            event.setCancelled(true);
            return;
        }
        // The callback cancels the click whenever runAction invokes it, whatever boolean it
        // passes.
        runAction(player, slot, check -> event.setCancelled(true), clickType);
    }

    @Override
    public void setItems() {
        // Both the items and the slot map are reset, so entry slots added for the previous page do
        // not linger.
        clearItems();
        resetSlots();
        if(getId().equalsIgnoreCase("locations_list")) {
            MagicCrates plugin = MagicCrates.getInstance();
            Crate crate = MagicCrates.getInstance().getManager().getCrate(crateId);
            // A missing crate or location map leaves the menu empty, since it was already cleared.
            if(crate == null) return;
            if(crate.getLocations() == null) return;
            List<Locations> locations = new ArrayList<>(crate.getLocations().values());
            String yes = plugin.getMessages().getString("editor.positive");
            String no = plugin.getMessages().getString("editor.negative");
            if (!locations.isEmpty()) {
                for (int i = 0; i < getSlotsToShow().size(); i++) {
                    // Entries are taken in page-sized blocks: with 28 display slots, page 1
                    // (zero-based) starts at i = 0 with index 28 and shows entries 28 to 55.
                    index = getSlotsToShow().size() * getPage() + i;
                    // The loop stops when the list runs out, leaving a short last page and index
                    // at the first missing entry.
                    if (index >= locations.size()) break;
                    Locations loc = locations.get(index);
                    int slot = getSlotsToShow().get(i);
                    // The entry is marked default when its id matches, ignoring case, the id of
                    // the crate's generated location.
                    boolean isDefault = crate.generateLocation() != null && crate.generateLocation().getId().equalsIgnoreCase(loc.getId());
                    // The id adds page and index numerically before appending the suffix, so page
                    // 1 with index 28 gives "29_locations".
                    EditorSlot editorSlot = new EditorSlot(getPage() + index + "_locations", getSlot("location-template").getItemCopy(loc, yes, no, isDefault), slot, EditorInventoryType.EDIT_LOCATION);
                    editorSlot.setLocationId(loc.getId());
                    addSlot(editorSlot);
                    setItemInPaginatedMenu(editorSlot, page, index, "_locations");
                }
            }
            for (EditorSlot editorSlot : slots.values()) {
                if (editorSlot.getId().equalsIgnoreCase("location-template")) continue;
                // With 30 locations and 28 slots, page 0 ends at index 27, and 28 < 30 keeps next
                // shown; page 1 breaks at index 30, and 31 >= 30 hides it.
                if (editorSlot.getId().equalsIgnoreCase("next-page-template") && index + 1 >= locations.size())
                    continue;
                // Page 0 has no earlier page, so its previous button is not placed.
                if (editorSlot.getId().equalsIgnoreCase("prev-page-template") && getPage() == 0)
                    continue;
                setItemInPaginatedMenu(editorSlot, -1, -1, "_locations");
            }
            return;
        }
        // Same layout for a crate's animations; each slot carries the crate id and animation id
        // for the edit action.
        if(getId().equalsIgnoreCase("animations_list")) {
            Crate crate = MagicCrates.getInstance().getManager().getCrate(crateId);
            if(crate == null) return;
            if(crate.getAnimations() == null) return;
            List<Animation> animations = new ArrayList<>(crate.getAnimations().values());

            if (!animations.isEmpty()) {
                for (int i = 0; i < getSlotsToShow().size(); i++) {
                    index = getSlotsToShow().size() * getPage() + i;
                    if (index >= animations.size()) break;
                    Animation animation = animations.get(index);
                    int slot = getSlotsToShow().get(i);
                    EditorSlot editorSlot = new EditorSlot(getPage() + index + "_animations", getSlot("animation-template").getItemCopy(animation), slot, EditorInventoryType.EDIT_ANIMATION);
                    editorSlot.setCrateId(crate.getId());
                    editorSlot.setAnimationId(animation.getId());
                    addSlot(editorSlot);
                    setItemInPaginatedMenu(editorSlot, page, index, "_animations");
                }
            }
            for (EditorSlot editorSlot : slots.values()) {
                if (editorSlot.getId().equalsIgnoreCase("animation-template")) continue;
                if (editorSlot.getId().equalsIgnoreCase("next-page-template") && index + 1 >= animations.size())
                    continue;
                if (editorSlot.getId().equalsIgnoreCase("prev-page-template") && getPage() == 0)
                    continue;
                setItemInPaginatedMenu(editorSlot, -1, -1, "_animations");
            }
            return;
        }
        if(getId().equalsIgnoreCase("rewards_list")) {
            Crate crate = MagicCrates.getInstance().getManager().getCrate(crateId);
            if(crate == null) return;
            if(crate.getItemRewards() == null) return;
            // A LinkedList makes each get(index) walk the list, so cost grows with the page
            // number.
            List<ItemReward> rewards = new LinkedList<>(crate.getItemRewards().values());

            if (!rewards.isEmpty()) {
                for (int i = 0; i < getSlotsToShow().size(); i++) {
                    index = getSlotsToShow().size() * getPage() + i;
                    if (index >= rewards.size()) break;
                    ItemReward reward = rewards.get(index);
                    int slot = getSlotsToShow().get(i);
                    EditorSlot editorSlot = new EditorSlot(getPage() + index + "_rewards", getSlot("reward-template").getItemCopy(reward), slot, EditorInventoryType.EDIT_REWARD);
                    editorSlot.setCrateId(crate.getId());
                    // The reward slot records the crate and reward ids so the edit view can look
                    // that reward up.
                    editorSlot.setRewardId(reward.getId());
                    addSlot(editorSlot);
                    setItemInPaginatedMenu(editorSlot, page, index, "_rewards");
                }
            }
            for (EditorSlot editorSlot : slots.values()) {
                if (editorSlot.getId().equalsIgnoreCase("reward-template")) continue;
                if (editorSlot.getId().equalsIgnoreCase("next-page-template") && index + 1 >= rewards.size())
                    continue;
                if (editorSlot.getId().equalsIgnoreCase("prev-page-template") && getPage() == 0)
                    continue;
                // Each fixed slot gets the crate's placeholders filled in before it is placed.
                editorSlot.rewardPlaceholders(crate);
                setItemInPaginatedMenu(editorSlot, -1, -1, "_rewards");
            }
            return;
        }
        // Any other id falls back to listing every crate from the manager.
        List<Crate> crates = new LinkedList<>(MagicCrates.getInstance().getManager().getCrateList());

        if (!crates.isEmpty()) {
            for (int i = 0; i < getSlotsToShow().size(); i++) {
                index = getSlotsToShow().size() * getPage() + i;
                if (index >= crates.size()) break;
                Crate crate = crates.get(index);
                int slot = getSlotsToShow().get(i);
                EditorSlot editorSlot = new EditorSlot(getPage() + index + "_crates", getSlot("crate-template").getItemCopy(crate), slot, EditorInventoryType.EDIT_CRATE);
                // Only the crate id is stored, which is enough for the crate edit view.
                editorSlot.setCrateId(crate.getId());
                addSlot(editorSlot);
                setItemInPaginatedMenu(editorSlot, page, index, "_crates");
            }
        }
        for (EditorSlot editorSlot : slots.values()) {
            if (editorSlot.getId().equalsIgnoreCase("crate-template")) continue;
            if (editorSlot.getId().equalsIgnoreCase("next-page-template") && index + 1 >= crates.size())
                continue;
            if (editorSlot.getId().equalsIgnoreCase("prev-page-template") && getPage() == 0)
                continue;
            setItemInPaginatedMenu(editorSlot, -1, -1, "_crates");
        }
    }
}
