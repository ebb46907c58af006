/*
 * Holds one clickable slot of the crate editor menus: a template item, a display item, a slot
 * index and an action type. runAction turns a click on the slot into a call on the player's
 * PlayerData, its editor settings or the plugin manager, then reports a boolean through the
 * callback. Most branches take their crate, reward and animation ids from the editor menu the
 * player has open, while several EDIT_ entries use the ids stored on the slot itself. The
 * getItemCopy overloads return new stacks with location, animation, reward or crate values filled
 * in and leave the slot unchanged. The placeholder methods rewrite itemView in place, and they
 * always read placeholder text from the template, so the view can be refreshed any number of
 * times.
 */
package com.eldalin.magiccrates.cache.editor;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.Key;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.callback.CallBack;
import com.eldalin.magiccrates.utils.Utils;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EditorSlot {
    private final String id;
    /**
     * Template whose display name and lore still contain the raw placeholders; the reference never
     * changes, and every copy and view is built from its text.
     */
    private final ItemStack itemStack;
    /**
     * Item actually shown in the menu; the placeholder methods rebuild it, and for some slot ids
     * it is swapped for the crate, key or preview item.
     */
    private ItemStack itemView;
    /**
     * Index of this slot in the editor inventory; it is only stored and returned here.
     */
    private final int slot;
    /**
     * Selects the branch of runAction that a click on this slot runs.
     */
    private final EditorInventoryType actionType;

    /**
     * Ids carried by the slot itself; they stay null until their setters are called and are read
     * by the EDIT_CRATE, EDIT_REWARD, EDIT_ANIMATION and EDIT_LOCATION branches.
     */
    private String crateId;
    private String rewardId;
    private String animationId;
    private String locationId;

    /**
     * Clones the argument twice so that the template and the view are separate objects: writing
     * resolved text into the view never touches the template, and later changes to the caller's
     * stack reach neither.
     */
    public EditorSlot(String id, ItemStack itemStack, int slot, EditorInventoryType actionType){
        this.id = id;
        this.itemStack = itemStack.clone();
        this.itemView = itemStack.clone();
        this.slot = slot;
        this.actionType = actionType;
    }

    /**
     * Dispatches a click to the editor operation for actionType. Every branch that reaches its end
     * calls callBack.run; false is sent only for a plain left click with an item on the cursor on
     * the three item-change slots. A few paths return with no callback at all (see EDIT_LOCATION
     * and the page branches), and so does any action type with no case here.
     */
    public void runAction(Player player, CallBack callBack, ClickType clickType){
        MagicCrates plugin = MagicCrates.getInstance();
        // Editor state is per player, so every branch goes through this PlayerData, and most of
        // them through the editor menu it currently has open.
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        // Most branches call getEditorInventory() without a null check, so they need the player to
        // have an editor menu open when the click arrives.
        switch (actionType){
            // The three list views open for the crate of the menu currently open, not for the
            // slot's own crateId.
            case OPEN_EDITOR_LOCATION:
                playerData.openEditor("locations_list", playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case OPEN_EDITOR_ANIMATION:
                playerData.openEditor("animations_list", playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case OPEN_EDITOR_REWARD:
                playerData.openEditor("rewards_list", playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case PREVIEW_ITEM_ACTION:
                // Only plain RIGHT and LEFT are matched here; shift, middle and other clicks skip
                // the inner switch and reach the trailing callback with true.
                switch (clickType){
                    case RIGHT:
                        // A right click hands the player the reward's preview item, looking up the
                        // crate and reward ids on the open menu.
                        playerData.getEditorSettings().giveItemPreview(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        callBack.run(true);
                        return;
                    case LEFT:
                        // A left click with a non-air item on the cursor reports false, and an
                        // empty cursor reports true; no editor call is made in either case.
                        if(player.getItemOnCursor().getType() != XMaterial.AIR.parseMaterial()){
                            callBack.run(false);
                            return;
                        }
                        callBack.run(true);
                        return;
                }
                // Reached only by click types other than RIGHT and LEFT.
                callBack.run(true);
                break;
            // Same pattern as PREVIEW_ITEM_ACTION: a right click gives the key item, and a left
            // click reports false only when the cursor holds an item.
            case KEY_CHANGE_ITEM:
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().giveKeyItem(playerData.getEditorInventory().getCrateId());
                        callBack.run(true);
                        return;
                    case LEFT:
                        if(player.getItemOnCursor().getType() != XMaterial.AIR.parseMaterial()){
                            callBack.run(false);
                            return;
                        }
                        callBack.run(true);
                        return;
                }
                callBack.run(true);
                break;
            // Same pattern again for the crate item; a right click calls the same giveCrateItem
            // that GIVE_CRATE uses.
            case CRATE_CHANGE_ITEM:
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().giveCrateItem(playerData.getEditorInventory().getCrateId());
                        callBack.run(true);
                        return;
                    case LEFT:
                        if(player.getItemOnCursor().getType() != XMaterial.AIR.parseMaterial()){
                            callBack.run(false);
                            return;
                        }
                        callBack.run(true);
                        return;
                }
                callBack.run(true);
                break;
            // Reward editing calls pass both ids from the open menu, so that menu must have its
            // reward id set.
            case REWARD_CHANGE_ITEMS:
                playerData.getEditorSettings().openRewardItems(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                callBack.run(true);
                break;
            case REWARD_CHANGE_CHANCE:
                playerData.getEditorSettings().changeChanceReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                callBack.run(true);
                break;
            case REWARD_CHANGE_COMMANDS:
                // A right click clears the reward's commands and a left click adds one; any other
                // click changes nothing but still reports true. The message and broadcast cases
                // below follow the same rule.
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().clearCommandsReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().addCommandReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        break;
                }
                callBack.run(true);
                break;
            case REWARD_CHANGE_MESSAGE:
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().clearMessagesReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().addMessageReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        break;
                }
                callBack.run(true);
                break;
            case REWARD_CHANGE_BROADCAST:
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().clearBroadcastsReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().addBroadcastReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                        break;
                }
                callBack.run(true);
                break;
            // Uses the one-argument openEditor, because the crate list is not tied to a crate.
            case OPEN_EDITOR_CRATE:
                playerData.openEditor("crate_list");
                callBack.run(true);
                break;
            // The create actions take no ids; whatever context they need is left to the editor
            // settings.
            case CREATE_LOCATION:
                playerData.getEditorSettings().createLocation();
                callBack.run(true);
                break;
            case CREATE_ANIMATION:
                playerData.getEditorSettings().createCrateAnimation();
                callBack.run(true);
                break;
            case CREATE_REWARD:
                playerData.getEditorSettings().createCrateReward();
                callBack.run(true);
                break;
            case CREATE_CRATE:
                playerData.getEditorSettings().createCrate();
                callBack.run(true);
                break;
            case REMOVE_ANIMATION:
                // Removal runs only on a shift click, so a plain click cannot delete anything,
                // though it still reports true. The reward and crate removals below use the same
                // guard.
                if(clickType.isShiftClick()){
                    playerData.getEditorSettings().removeCrateAnimation(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                }
                callBack.run(true);
                break;
            case REMOVE_REWARD:
                if(clickType.isShiftClick()){
                    playerData.getEditorSettings().removeCrateReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                }
                callBack.run(true);
                break;
            case REMOVE_CRATE:
                if(clickType.isShiftClick()){
                    playerData.getEditorSettings().removeCrate(playerData.getEditorInventory().getCrateId());
                }
                callBack.run(true);
                break;
            case EDIT_ANIMATION:
                // The crate id comes from the open menu, but the animation id comes from this
                // slot, so list entries must have setAnimationId called on them before they are
                // clicked.
                playerData.openEditorAnimation("animations_main", playerData.getEditorInventory().getCrateId(), animationId);
                callBack.run(true);
                break;
            case EDIT_LOCATION:
                // Returns with no callback when no editor menu is open, unlike the branches that
                // assume one.
                if(playerData.getEditorInventory() == null)
                    return;
                // Stores this slot's location id on the open menu before the edit, so later steps
                // that read the menu's location id see the entry that was clicked.
                playerData.getEditorInventory().setLocationId(locationId);
                // RIGHT sets the player location, LEFT the crate location, SHIFT_LEFT makes it the
                // default, SHIFT_RIGHT removes it, and DROP acts on the crate's item reward
                // location without using the location id; other clicks do nothing.
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().changeCratePlayerLoc(playerData.getEditorInventory().getCrateId(), locationId);
                        break;
                    case LEFT:
                        playerData.getEditorSettings().changeCrateLoc(playerData.getEditorInventory().getCrateId(), locationId);
                        break;
                    case SHIFT_LEFT:
                        playerData.getEditorSettings().changeDefaultLocation(playerData.getEditorInventory().getCrateId(), locationId);
                        break;
                    case SHIFT_RIGHT:
                        playerData.getEditorSettings().removeCrateLocation(playerData.getEditorInventory().getCrateId(), locationId);
                        break;
                    case DROP:
                        playerData.getEditorSettings().changeItemRewardLocation(playerData.getEditorInventory().getCrateId());
                        break;
                }
                callBack.run(true);
                break;
            case EDIT_REWARD:
                // Uses the slot's own rewardId with the open menu's crate id, the same split as
                // EDIT_ANIMATION.
                playerData.openEditorReward("rewards_main", playerData.getEditorInventory().getCrateId(), rewardId);
                callBack.run(true);
                break;
            case EDIT_CRATE:
                // The only navigation branch that uses the slot's own crateId, so crate list
                // entries need setCrateId before they are clicked.
                playerData.openEditor("crate_main", crateId);
                callBack.run(true);
                break;
            case EDIT_KEY:
                playerData.openEditor("key_main", playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case KEY_CHANGE_NAME:
                // isLeftClick also matches a shift left click and isRightClick a shift right
                // click; one click cannot be both, so at most one of the two calls runs.
                if(clickType.isLeftClick())
                    playerData.getEditorSettings().changeKeyName(playerData.getEditorInventory().getCrateId());
                if(clickType.isRightClick())
                    playerData.getEditorSettings().syncNameKey(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case RETURN:
                // Goes back to the menu that PlayerData records as the parent of the current one.
                playerData.openParent();
                callBack.run(true);
                break;
            case NEXT_PAGE:
                // The cast expects the open menu to be an EditorPaginationInventory; a null menu
                // passes the cast and then returns with no callback.
                EditorPaginationInventory editorPaginationInventory = (EditorPaginationInventory) playerData.getEditorInventory();
                if(editorPaginationInventory == null)
                    return;
                editorPaginationInventory.nextPage();
                callBack.run(true);
                break;
            case PREV_PAGE:
                // Reuses the variable declared in the NEXT_PAGE case, which is allowed because all
                // cases share one scope; it is assigned again here before use.
                editorPaginationInventory = (EditorPaginationInventory) playerData.getEditorInventory();
                if(editorPaginationInventory == null)
                    return;
                editorPaginationInventory.backPage();
                callBack.run(true);
                break;
            case REWARD_CHANGE_NAME:
                if(clickType.isLeftClick())
                    playerData.getEditorSettings().changeNameReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                if(clickType.isRightClick())
                    playerData.getEditorSettings().syncNameReward(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getRewardId());
                callBack.run(true);
                break;
            // The crate setting actions from here on pass only the crate id of the open menu and
            // ignore the click type.
            case CHANGE_NAME:
                playerData.getEditorSettings().changeNameCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_MODEL:
                playerData.getEditorSettings().changeModelCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case TOGGLE_STATUS:
                playerData.getEditorSettings().toggleStatusCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case TOGGLE_PHYSIC:
                playerData.getEditorSettings().togglePhysicalCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_REROLLS:
                playerData.getEditorSettings().changeReRollCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_PLUGIN_MODEL:
                playerData.getEditorSettings().togglePluginModelCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case TOGGLE_REWARD_ANIMATION:
                playerData.getEditorSettings().toggleRewardAnimation(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_SOUND_SORT_REWARD:
                playerData.getEditorSettings().changeRewardSortSound(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case TOGGLE_RANDOM_LOCATIONS:
                playerData.getEditorSettings().toggleRandomLocationsCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_SOUND_ITEM_REWARD:
                playerData.getEditorSettings().changeSoundRewardCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case TOGGLE_FORCE_ITEM_REWARD:
                playerData.getEditorSettings().changeForceItemRewardCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_REWARD_PREVIEW_INVENTORY_SETTINGS:
                // RIGHT edits the preview rows, LEFT the preview title, and SHIFT_LEFT opens the
                // preview editor; SHIFT_RIGHT and other clicks do nothing.
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().changeRewardPreviewRows(playerData.getEditorInventory().getCrateId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().changeRewardPreviewTitle(playerData.getEditorInventory().getCrateId());
                        break;
                    case SHIFT_LEFT:
                        playerData.openEditor("rewards_preview", playerData.getEditorInventory().getCrateId());
                        break;
                }
                callBack.run(true);
                break;
            case CHANGE_INVENTORY_SETTINGS:
                // SHIFT_LEFT shows the crate's reward inventory through the plugin manager instead
                // of the editor settings; the other three clicks edit rows, title and reward slot.
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().changeInventoryRowsCrate(playerData.getEditorInventory().getCrateId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().changeInventoryTitleCrate(playerData.getEditorInventory().getCrateId());
                        break;
                    case SHIFT_LEFT:
                        plugin.getManager().previewCrateInvReward(player, playerData.getEditorInventory().getCrateId());
                        break;
                    case SHIFT_RIGHT:
                        playerData.getEditorSettings().changeInventorySlotRewardCrate(playerData.getEditorInventory().getCrateId());
                        break;
                }
                callBack.run(true);
                break;
            case CHANGE_TIME_TO_SHOW_REWARD:
                playerData.getEditorSettings().changeTimeShowRewardCrate(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            // The animation actions take the crate id and animation id of the open menu, which are
            // set when EDIT_ANIMATION opens it.
            case ANIMATION_CHANGE_NAME:
                playerData.getEditorSettings().changeNameAnimation(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_ANIMATION_ID:
                playerData.getEditorSettings().changeAnimationId(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_IN:
                playerData.getEditorSettings().changeAnimationIn(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_COMMANDS:
                // Right clears and left adds, as for reward commands.
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().clearCommandsAnimation(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().addCommandAnimation(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                        break;
                }
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_OUT:
                playerData.getEditorSettings().changeAnimationOut(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_LOOP:
                playerData.getEditorSettings().toggleAnimationLoop(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_SOUND:
                playerData.getEditorSettings().changeAnimationSound(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_DURATION:
                playerData.getEditorSettings().changeAnimationDuration(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case ANIMATION_CHANGE_SPEED:
                playerData.getEditorSettings().changeAnimationSpeed(playerData.getEditorInventory().getCrateId(), playerData.getEditorInventory().getAnimationId());
                callBack.run(true);
                break;
            case CHANGE_ITEM_REWARD_INTERVAL:
                playerData.getEditorSettings().changeRewardInterval(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_ITEM_REWARD_DURATION:
                playerData.getEditorSettings().changeRewardDuration(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            // Runs the same call as a right click on CRATE_CHANGE_ITEM, but for any click type.
            case GIVE_CRATE:
                playerData.getEditorSettings().giveCrateItem(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
            case CHANGE_JOIN_COMMANDS:
                // Join and exit commands follow the clear on right, add on left rule used for
                // reward commands.
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().clearJoinCommands(playerData.getEditorInventory().getCrateId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().addJoinCommand(playerData.getEditorInventory().getCrateId());
                        break;
                }
                callBack.run(true);
                break;
            case CHANGE_EXIT_COMMANDS:
                switch (clickType){
                    case RIGHT:
                        playerData.getEditorSettings().clearExitCommands(playerData.getEditorInventory().getCrateId());
                        break;
                    case LEFT:
                        playerData.getEditorSettings().addExitCommand(playerData.getEditorInventory().getCrateId());
                        break;
                }
                callBack.run(true);
                break;
            case TOGGLE_SKIP_ANIMATION:
                playerData.getEditorSettings().toggleSkipAnimation(playerData.getEditorInventory().getCrateId());
                callBack.run(true);
                break;
        }
    }

    /**
     * Returns a fresh copy of the template with the location placeholders filled in, for list
     * entries; the slot's own itemView is not touched. The yes and no strings are the caller's
     * words for the default flag.
     */
    public ItemStack getItemCopy(Locations locations, String yes, String no, boolean isDefault){
        ItemStack itemStack = this.itemStack.clone();
        // Text is read from a second clone of the template, so the placeholders are taken from
        // unmodified text while the working meta is overwritten.
        ItemMeta realMeta = this.itemStack.clone().getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        // A stack without meta has no name or lore to fill, so the bare clone is returned.
        if(itemMeta == null)
            return itemStack;
        // Each location is formatted once and reused for the name and every lore line.
        String crate = Utils.convertLocationToLocationFormat(locations.getCrate());
        String player = Utils.convertLocationToLocationFormat(locations.getPlayer());
        String reward = Utils.convertLocationToLocationFormat(locations.getRewardLocation());
        // With id "spawn", isDefault true and yes set to "Yes", the name "%location_id% (default:
        // %location_is_default%)" becomes "spawn (default: Yes)".
        itemMeta.setDisplayName(realMeta.getDisplayName().
                replace("%location_id%", locations.getId()).
                replace("%location_crate%", crate).
                replace("%location_player%", player).
                replace("%location_reward%", reward).
                replace("%location_is_default%", isDefault ? yes : no));
        // Lore is rebuilt only when the template has lore; otherwise the clone keeps the
        // template's state.
        if(realMeta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : realMeta.getLore())
                lore.add(line.replace("%location_id%", locations.getId()).
                        replace("%location_crate%", crate).
                        replace("%location_player%", player).
                        replace("%location_reward%", reward).
                        replace("%location_is_default%", isDefault ? yes : no));
            itemMeta.setLore(lore);
        }
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * Same copy pattern as the location overload, with the animation's name, id and animation id
     * filled in.
     */
    public ItemStack getItemCopy(Animation animation){
        ItemStack itemStack = this.itemStack.clone();
        ItemMeta realMeta = this.itemStack.clone().getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        if(itemMeta == null)
            return itemStack;
        itemMeta.setDisplayName(realMeta.getDisplayName().
                replace("%animation_name%", animation.getName()).
                replace("%animation_id%", animation.getId()).
                replace("%animation_model_id%", animation.getAnimationId()));
        if(realMeta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : realMeta.getLore())
                lore.add(line.replace("%animation_name%", animation.getName()).
                        replace("%animation_id%", animation.getId()).
                        replace("%animation_model_id%", animation.getAnimationId()));
            itemMeta.setLore(lore);
        }
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * Same copy pattern for a reward, but when the reward has a preview item that item is cloned
     * and returned instead of the template.
     */
    public ItemStack getItemCopy(ItemReward itemReward){
        ItemStack itemStack = this.itemStack.clone();
        ItemMeta realMeta = this.itemStack.clone().getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Only the stack and meta change here; realMeta still comes from the template, so the
        // preview item's name, and its lore when the template has lore, are replaced by the
        // template text.
        if(itemReward.getPreview() != null){
            itemStack = itemReward.getPreview().clone();
            itemMeta = itemStack.getItemMeta();
        }
        if(itemMeta == null)
            return itemStack;
        itemMeta.setDisplayName(realMeta.getDisplayName().
                replace("%reward_name%", itemReward.getName()).
                replace("%reward_id%", itemReward.getId()).
                replace("%reward_chance%", String.valueOf(itemReward.getChance())));
        if(realMeta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : realMeta.getLore())
                lore.add(line.replace("%reward_name%", itemReward.getName()).
                        replace("%reward_id%", itemReward.getId()).
                        replace("%reward_chance%", String.valueOf(itemReward.getChance())));
            itemMeta.setLore(lore);
        }
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * Copy for a crate entry; as with rewards, the crate's own item, when set, is used in place of
     * the template.
     */
    public ItemStack getItemCopy(Crate crate){
        ItemStack itemStack = this.itemStack.clone();
        ItemMeta realMeta = this.itemStack.clone().getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        if(crate.getItem() != null){
            itemStack = crate.getItem().clone();
            itemMeta = itemStack.getItemMeta();
        }
        if(itemMeta == null)
            return itemStack;
        // Only the display name is filled in; lore is not rewritten, so the crate item keeps its
        // own lore and the template keeps any lore placeholders as written.
        itemMeta.setDisplayName(realMeta.getDisplayName().
                replace("%crate_name%", crate.getName()).
                replace("%crate_id%", crate.getId()));
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }

    /**
     * Rewrites itemView with the key's name and item name. The text always comes from the
     * template, so the method can be called again after the key changes.
     */
    public void keyPlaceholders(Key key){
        ItemMeta itemMetaView = itemView.getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        // The slot with id "key_item" (any case) shows the key item itself, or a fresh template
        // clone when the key has none; every other slot writes into its current view.
        if(getId().equalsIgnoreCase("key_item")){
            if(key.getKeyItem() != null){
                itemView = key.getKeyItem().clone();
            }else {
                itemView = itemStack.clone();
            }
            // The meta is fetched again because itemView now points to a different stack.
            itemMetaView = itemView.getItemMeta();
        }
        // Name and lore are each set only when the template has them, so a view without them keeps
        // whatever the previous item had.
        if(itemMeta.hasDisplayName()){
            itemMetaView.setDisplayName(itemMeta.getDisplayName().
                    replace("%key_name%", key.getKeyName()).
                    replace("%key_item%", key.getKeyItemName()));
        }
        if(itemMeta.hasLore()){
            List<String> newLore = new ArrayList<>();
            for (String lore : itemMeta.getLore()) {
                newLore.add(lore.replace("%key_name%", key.getKeyName()).
                        replace("%key_item%", key.getKeyItemName()));
            }
            itemMetaView.setLore(newLore);
        }
        itemView.setItemMeta(itemMetaView);
    }

    /**
     * Rewrites itemView with every value of the animation; unlike the key and reward methods, the
     * view's item is never swapped.
     */
    public void animationPlaceholders(Animation animation){
        ItemMeta itemMetaView = itemView.getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        if(itemMeta.hasDisplayName()){
            itemMetaView.setDisplayName(itemMeta.getDisplayName().
                    replace("%animation_name%", animation.getName()).
                    replace("%animation_id%", animation.getId()).
                    replace("%animation_model_id%", animation.getAnimationId()).
                    replace("%animation_in%", String.valueOf(animation.getIn())).
                    replace("%animation_out%", String.valueOf(animation.getOut())).
                    replace("%animation_loop%", String.valueOf(animation.isLoop())).
                    replace("%animation_sound%", animation.getSound() == null ? "" : animation.getSound().getId()).
                    replace("%animation_duration%", String.valueOf(animation.getDuration())).
                    replace("%animation_speed%", String.valueOf(animation.getSpeed())));
        }
        if(itemMeta.hasLore()){
            List<String> newLore = new ArrayList<>();
            for (String lore : itemMeta.getLore()) {
                // A lore line with %commands% becomes one line per command and no other
                // placeholder on it is filled; with commands "say hi" and "heal", "- %commands%"
                // becomes "- say hi" and "- heal", and with no commands the line is dropped.
                if(lore.contains("%commands%")){
                    for(String command : animation.getCommands()){
                        newLore.add(lore.replace("%commands%", command));
                    }
                }else {
                    newLore.add(lore.replace("%animation_name%", animation.getName()).
                            replace("%animation_id%", animation.getId()).
                            replace("%animation_model_id%", animation.getAnimationId()).
                            replace("%animation_in%", String.valueOf(animation.getIn())).
                            replace("%animation_out%", String.valueOf(animation.getOut())).
                            replace("%animation_loop%", String.valueOf(animation.isLoop())).
                            replace("%animation_sound%", animation.getSound() == null ? "" : animation.getSound().getId()).
                            replace("%animation_duration%", String.valueOf(animation.getDuration())).
                            replace("%animation_speed%", String.valueOf(animation.getSpeed())));
                }
            }
            itemMetaView.setLore(newLore);
        }
        itemView.setItemMeta(itemMetaView);
    }

    /**
     * Rewrites itemView with the reward's values; the slot with id "preview_item" (any case) first
     * switches its view to the preview item or a clean template clone.
     */
    public void rewardPlaceholders(ItemReward itemReward){
        ItemMeta itemMetaView = itemView.getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        if(getId().equalsIgnoreCase("preview_item")){
            if(itemReward.getPreview() != null){
                itemView = itemReward.getPreview().clone();
            }else {
                itemView = itemStack.clone();
            }
            itemMetaView = itemView.getItemMeta();
        }
        if(itemMeta.hasDisplayName()){
            itemMetaView.setDisplayName(itemMeta.getDisplayName().
                    replace("%preview_item_name%", itemReward.getPreviewName()).
                    replace("%reward_name%", itemReward.getName()).
                    replace("%reward_chance%", String.valueOf(itemReward.getChance())).
                    replace("%rewards%", String.valueOf(itemReward.getItems().size())));
        }
        if(itemMeta.hasLore()){
            List<String> newLore = new ArrayList<>();
            for (String lore : itemMeta.getLore()) {
                // The three list placeholders are checked in this order, and a line holding more
                // than one expands only by the first found; as with animation commands, each
                // element makes one line and an empty list removes the line.
                if(lore.contains("%reward_commands%")){
                    for(String command : itemReward.getCommands()){
                        newLore.add(lore.replace("%reward_commands%", command));
                    }
                }else if(lore.contains("%reward_broadcast%")){
                    for(String broadcast : itemReward.getBroadcast()){
                        newLore.add(lore.replace("%reward_broadcast%", broadcast));
                    }
                }else if(lore.contains("%reward_message%")){
                    for(String message : itemReward.getMessages()){
                        newLore.add(lore.replace("%reward_message%", message));
                    }
                }else {
                    newLore.add(lore.replace("%preview_item_name%", itemReward.getPreviewName()).
                            replace("%reward_name%", itemReward.getName()).
                            replace("%reward_chance%", String.valueOf(itemReward.getChance())).
                            replace("%rewards%", String.valueOf(itemReward.getItems().size())));
                }
            }
            itemMetaView.setLore(newLore);
        }
        itemView.setItemMeta(itemMetaView);
    }

    /**
     * Fills the crate's reward settings into itemView; the view's item is never swapped here, and
     * lines are not expanded.
     */
    public void rewardPlaceholders(Crate crate){
        ItemMeta itemMetaView = itemView.getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        if(itemMeta.hasDisplayName()){
            itemMetaView.setDisplayName(itemMeta.getDisplayName().
                    replace("%time_to_show_reward%", String.valueOf(crate.getReward().getTimeToShow())).
                    replace("%force_item_reward%", String.valueOf(crate.getReward().getForce())).
                    replace("%reward_animation%", crate.getReward().getAnimation().name()).
                    replace("%sound_item_reward%", crate.getReward().getSound() == null ? "" : crate.getReward().getSound().getId()).
                    replace("%sound_sort_reward%", crate.getReward().getSortSound() == null ? "" : crate.getReward().getSortSound().getId()).
                    replace("%reward_sort_interval%", String.valueOf(crate.getReward().getSortInterval())).
                    replace("%reward_sort_duration%", String.valueOf(crate.getReward().getSortDuration())));
        }
        if(itemMeta.hasLore()){
            List<String> newLore = new ArrayList<>();
            for (String lore : itemMeta.getLore()) {
                newLore.add(lore.
                        replace("%time_to_show_reward%", String.valueOf(crate.getReward().getTimeToShow())).
                        replace("%force_item_reward%", String.valueOf(crate.getReward().getForce())).
                        replace("%reward_animation%", crate.getReward().getAnimation().name()).
                        replace("%sound_item_reward%", crate.getReward().getSound() == null ? "" : crate.getReward().getSound().getId()).
                        replace("%sound_sort_reward%", crate.getReward().getSortSound() == null ? "" : crate.getReward().getSortSound().getId()).
                        replace("%reward_sort_interval%", String.valueOf(crate.getReward().getSortInterval())).
                        replace("%reward_sort_duration%", String.valueOf(crate.getReward().getSortDuration())));
            }
            itemMetaView.setLore(newLore);
        }
        itemView.setItemMeta(itemMetaView);
    }

    /**
     * Rewrites itemView with the crate's settings. The yes and no strings render boolean flags,
     * and itemsAdder and modelEngine are the labels for the two model sources.
     */
    public void cratePlaceholders(Crate crate, String yes, String no, String itemsAdder, String modelEngine){
        ItemMeta itemMetaView = itemView.getItemMeta();
        ItemMeta itemMeta = itemStack.getItemMeta();
        // The "edit_key" slot shows the crate's key item and the "crate_item" slot shows the crate
        // item, each falling back to a clean template clone; ids are compared ignoring case.
        if(getId().equalsIgnoreCase("edit_key")){
            if(crate.getKey().getKeyItem() != null){
                itemView = crate.getKey().getKeyItem().clone();
            }else {
                itemView = itemStack.clone();
            }
            itemMetaView = itemView.getItemMeta();
        }
        if(getId().equalsIgnoreCase("crate_item")){
            if(crate.getItem() != null){
                itemView = crate.getItem().clone();
            }else {
                itemView = itemStack.clone();
            }
            itemMetaView = itemView.getItemMeta();
        }
        if(itemMeta.hasDisplayName()){
            itemMetaView.setDisplayName(itemMeta.getDisplayName().
                    replace("%status%", crate.isEnabled() ? yes : no).
                    replace("%physic%", crate.isPhysical() ? yes : no).
                    replace("%crate_name%", crate.getName()).
                    replace("%crate_key%", crate.getKey().getKeyName()).
                    replace("%plugin_model%", crate.isIA() ? itemsAdder : crate.isMeg() ? modelEngine : "Default").
                    replace("%model%", crate.getModel()).
                    replace("%random_locations%",  crate.isRandomLocations() ? yes : no).
                    replace("%rerolls%", String.valueOf(crate.getReRolls())).
                    replace("%time_to_show_reward%", String.valueOf(crate.getReward().getTimeToShow())).
                    replace("%force_item_reward%", String.valueOf(crate.getReward().getForce())).
                    replace("%sound_item_reward%", crate.getReward().getSound() == null ? "" : crate.getReward().getSound().getId()).
                    replace("%sound_sort_reward%", crate.getReward().getSortSound() == null ? "" : crate.getReward().getSortSound().getId()).
                    replace("%skip_animation%", crate.isSkipAnimation() ? yes : no));
        }
        if(itemMeta.hasLore()){
            List<String> newLore = new ArrayList<>();
            for (String lore : itemMeta.getLore()) {
                // Join commands are checked before exit commands; each list expands to one line
                // per command, and an empty list removes the line.
                if(lore.contains("%join_commands%")){
                    for(String command : crate.getJoinCommands()){
                        newLore.add(lore.replace("%join_commands%", command));
                    }
                }else if(lore.contains("%exit_commands%")){
                    for(String command : crate.getExitCommands()){
                        newLore.add(lore.replace("%exit_commands%", command));
                    }
                }else {
                    newLore.add(lore.
                            replace("%status%", crate.isEnabled() ? yes : no).
                            replace("%physic%", crate.isPhysical() ? yes : no).
                            replace("%crate_name%", crate.getName()).
                            replace("%crate_key%", crate.getKey().getKeyName()).
                            replace("%plugin_model%", crate.isIA() ? itemsAdder : crate.isMeg() ? modelEngine : "Default").
                            replace("%model%", crate.getModel()).
                            replace("%random_locations%",  crate.isRandomLocations() ? yes : no).
                            replace("%rerolls%", String.valueOf(crate.getReRolls())).
                            replace("%time_to_show_reward%", String.valueOf(crate.getReward().getTimeToShow())).
                            replace("%force_item_reward%", String.valueOf(crate.getReward().getForce())).
                            replace("%sound_item_reward%", crate.getReward().getSound() == null ? "" : crate.getReward().getSound().getId()).
                            replace("%sound_sort_reward%", crate.getReward().getSortSound() == null ? "" : crate.getReward().getSortSound().getId()).
                            replace("%skip_animation%", crate.isSkipAnimation() ? yes : no));
                }
            }
            itemMetaView.setLore(newLore);
        }
        itemView.setItemMeta(itemMetaView);
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the template itself rather than a copy, so changes a caller makes to it carry into
     * every later copy and placeholder pass.
     */
    public ItemStack getItemStack() {
        return itemStack;
    }

    public int getSlot() {
        return slot;
    }

    public EditorInventoryType getActionType() {
        return actionType;
    }

    /**
     * Read by EDIT_CRATE; null until setCrateId is called.
     */
    public String getCrateId() {
        return crateId;
    }

    /**
     * Setting the ids has no effect on the item; it only changes which entry the EDIT_ branches
     * open.
     */
    public void setCrateId(String crateId) {
        this.crateId = crateId;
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

    /**
     * Returns the live view, which the placeholder methods may have replaced with a different
     * stack since the last call.
     */
    public ItemStack getItemView() {
        return itemView;
    }

    /**
     * Stores the reference without cloning, so later placeholder passes write into the caller's
     * stack unless the slot id makes them swap it.
     */
    public void setItemView(ItemStack itemView) {
        this.itemView = itemView;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Read by EDIT_LOCATION, which copies it onto the open menu before editing.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
