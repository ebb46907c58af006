/*
 * Single-page editor whose behaviour is chosen by its menu id. interact decides which clicks are
 * blocked and, for layout slots, runs the slot's action. That action's callback can hand the
 * cursor item to the manager as the new key, crate or preview item. setItems draws either the raw
 * slots or slots filled with placeholders for the crate named by crateId and, depending on the id,
 * its key, the animation at animationId or the reward at rewardId. For rewards_preview it instead
 * copies the crate's own preview layout.
 */
package com.eldalin.magiccrates.cache.editor.crate;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.eldalin.magiccrates.cache.Slot;
import com.eldalin.magiccrates.cache.editor.EditorInventory;
import com.eldalin.magiccrates.cache.editor.EditorSlot;
import com.eldalin.magiccrates.utils.Utils;
import com.cryptomorin.xseries.XMaterial;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

public class CrateEditor extends EditorInventory {

    public CrateEditor(String id, String title, int rows, Map<Integer, EditorSlot> slots) {
        super(id, title, rows, slots);
    }

    @Override
    public void interact(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        // Clicks outside any inventory are ignored without being cancelled.
        if(e.getClickedInventory() == null) return;
        // Item-setting and preview menus leave clicks untouched
        if(!getId().equalsIgnoreCase("set_reward_items") && !getId().equalsIgnoreCase("rewards_preview")){
            int slot = e.getSlot();
            ClickType click = e.getClick();
            // In the three main menus, clicks in the player's own inventory go through, letting
            // the player pick up an item onto the cursor; in other menus they are cancelled.
            if(e.getClickedInventory().getType() == InventoryType.PLAYER){
                if(getId().equalsIgnoreCase("rewards_main") || getId().equalsIgnoreCase("key_main") || getId().equalsIgnoreCase("crate_main")){
                    return;
                }
                e.setCancelled(true);
                return;
            }
            // Empty slots in the menu are blocked and run no action.
            if(e.getCurrentItem() == null || e.getCurrentItem().getType() == XMaterial.AIR.parseMaterial()){
                e.setCancelled(true);
                return;
            }
            // The callback does nothing when passed true. Otherwise it sends the cursor item to
            // the manager as the key item for key_main, the crate item for crate_main and the
            // preview item for any other menu.
            runAction(player, slot, (check)-> {
                if(check) return;
                if(getId().equalsIgnoreCase("key_main")){
                    MagicCrates.getInstance().getManager().changeKeyItem(player, e.getCursor());
                    e.setCancelled(true);
                    return;
                }
                if(getId().equalsIgnoreCase("crate_main")){
                    MagicCrates.getInstance().getManager().changeCrateItem(player, e.getCursor());
                    e.setCancelled(true);
                    return;
                }
                MagicCrates.getInstance().getManager().changePreviewItem(player, e.getCursor());
            }, click);
            // Cancelled whatever the action did, so menu items stay in place.
            e.setCancelled(true);
        }
    }

    @Override
    public void setItems() {
        if(getId().equalsIgnoreCase("set_reward_items")){
                // Only the base layout is drawn, leaving the other positions open for reward
                // items.
                for(EditorSlot editorSlot : slots.values()){
                    setItem(editorSlot);
                }
        }else{
            MagicCrates plugin = MagicCrates.getInstance();
            Crate crate = plugin.getManager().getCrate(crateId);
            // Without a matching crate, the slots are drawn with no placeholders filled.
            if(crate == null) {
                for (EditorSlot editorSlot : slots.values()) {
                    setItem(editorSlot);
                }
                return;
            }
            if(this.getId().equalsIgnoreCase("rewards_preview")){
                RewardPrevInventory rewardPrevInventory = crate.getRewardPrevInventory();
                // Every show position first gets the reward template item; if the layout has no
                // such template, none is drawn. The loop below runs afterwards, so any other
                // layout slot on the same position replaces it.
                for(int i : rewardPrevInventory.getSlotsToShow()){
                    Slot template = rewardPrevInventory.getSlot("reward-preview-template");
                    if(template == null) break;
                    setItem(i, template.getItem());
                }
                for(Slot slot : rewardPrevInventory.getSlots().values()){
                    if(slot.getId().equalsIgnoreCase("reward-preview-template")) continue;
                    if(slot.getId().equalsIgnoreCase("next-page-template")){
                        setItem(slot.getNumber(), Utils.addFinalLore(slot.getItem(), "{REWARD_NEXT_PAGE}"));
                        continue;
                    }
                    if(slot.getId().equalsIgnoreCase("prev-page-template")){
                        setItem(slot.getNumber(), Utils.addFinalLore(slot.getItem(), "{REWARD_PREV_PAGE}"));
                        continue;
                    }
                    setItem(slot.getNumber(), slot.getItem());
                }
                return;
            }
            if(getId().equalsIgnoreCase("key_main")){
                for(EditorSlot editorSlot : this.slots.values()){
                    editorSlot.keyPlaceholders(crate.getKey());
                    setItem(editorSlot);
                }
                return;
            }
            if(getId().equalsIgnoreCase("animations_main")){
                Animation animation = crate.getAnimations().get(this.animationId);
                // An unknown animationId falls back to the raw slots, as an unknown rewardId does
                // below.
                if(animation == null) {
                    for (EditorSlot editorSlot : this.slots.values()) {
                        setItem(editorSlot);
                    }
                    return;
                }
                for(EditorSlot editorSlot : this.slots.values()){
                    editorSlot.animationPlaceholders(animation);
                    setItem(editorSlot);
                }
                return;
            }
            if(getId().equalsIgnoreCase("rewards_main")){
                ItemReward itemReward = crate.getItemReward(this.rewardId);
                if(itemReward == null) {
                    for (EditorSlot editorSlot : this.slots.values()) {
                        setItem(editorSlot);
                    }
                    return;
                }
                for(EditorSlot editorSlot : this.slots.values()){
                    editorSlot.rewardPlaceholders(itemReward);
                    setItem(editorSlot);
                }
                return;
            }
            // Any other id is treated as a crate menu. The positive, negative, ia and meg message
            // strings are read once and passed to every slot's placeholder fill.
            String positive = plugin.getMessages().getString("editor.positive");
            String negative = plugin.getMessages().getString("editor.negative");
            String ia = plugin.getMessages().getString("editor.plugin-model.ia");
            String meg = plugin.getMessages().getString("editor.plugin-model.meg");
            for(EditorSlot editorSlot : this.slots.values()){
                editorSlot.cratePlaceholders(crate, positive, negative, ia, meg);
                setItem(editorSlot);
            }
        }
    }
}
