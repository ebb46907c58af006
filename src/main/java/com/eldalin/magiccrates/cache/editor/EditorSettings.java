/*
 * Holds one player's in-game crate editor state and carries out the editor's actions on the crates
 * registered with the plugin manager. Most actions follow the same order: resolve the online
 * player, check the "magiccrates.admin" permission, check that the named crate exists, then act.
 * Prompt actions switch the player's PlayerData into editor mode, store which edit is now pending
 * in settingType, and show an on-screen title; the typed or clicked answer is read back later
 * through getSettingType. Immediate actions change the Crate, save it, and redraw the open editor
 * inventory with setItems. The give and open actions skip the permission check and only need the
 * crate and reward to exist.
 */
package com.eldalin.magiccrates.cache.editor;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.Key;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.editor.crate.CrateEditor;
import com.eldalin.magiccrates.cache.editor.crate.EditorSettingType;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One instance belongs to one player, keyed by UUID rather than a Player reference. Every action
 * looks the player up again and does nothing if that player is offline. settingType is the only
 * field the action methods write, so it is the state they share with whatever later reads the
 * pending edit.
 */
public class EditorSettings {
    /**
     * Final identity of the owning player; getOfflinePlayer resolves it through Bukkit on each
     * call, so the object stays valid across logouts and rejoins.
     */
    private final UUID uniqueId;
    /**
     * Plain flag exposed through setEditor and isEditor. No action method in this class reads or
     * changes it; editor mode is switched on through PlayerData instead.
     */
    private boolean editor;
    /**
     * The edit that is waiting for the player's input. It is null until a prompt method runs. A
     * new prompt replaces whatever was pending before, so only one edit can be pending per player
     * at a time.
     */
    private EditorSettingType settingType;
    private String crateId;
    private String rewardId;

    /**
     * Starts with editor off and no pending edit. Until a prompt method is called, getSettingType
     * returns null, so any reader must handle that case.
     */
    public EditorSettings(UUID uniqueId){
        this.uniqueId = uniqueId;
        this.editor = false;
        this.settingType = null;
    }

    /**
     * Prompts the player to set the crate's location from where they stand. Only the crate's
     * existence is checked here; the crate name and the id argument are not stored in this object,
     * so the caller must keep track of which crate is being edited.
     */
    public void changeCratePlayerLoc(String name, String id){
        // getPlayer on an OfflinePlayer returns null when the player is not online. Each action
        // starts with this lookup and stops quietly in that case, because messages, titles and
        // inventories need a live player.
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        // Permission is checked before the crate lookup, so a player without "magiccrates.admin"
        // only ever sees the no-permission message and cannot use the not-found reply to learn
        // which crate names exist.
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        // The crate map is keyed by the name string exactly as given. A name with different
        // spelling or case fails here and the player gets "crate-not-found".
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        // Editor mode is switched on in PlayerData before settingType is written. Both are needed
        // for the player's next input to be treated as an answer to this prompt.
        playerData.enableEditorMode();
        setSettingType(EditorSettingType.LOCATION_CHANGE_PLAYER);
        String title = plugin.getMessages().getString("editor.change-location-player.title");
        String subtitle = plugin.getMessages().getString("editor.change-location-player.subtitle");
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-location-player.message"));
        // Bukkit title timings are in ticks. 5 ticks of fade-in, 6000 ticks shown and 0 fade-out
        // keep the prompt on screen for 6000 / 20 = 300 seconds, which is five minutes at the
        // normal 20 ticks per second. The same timings are used by every prompt in this class.
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Same flow as changeCratePlayerLoc, but it records LOCATION_CHANGE_CRATE and uses the
     * "editor.change-location-crate" message keys, so the pending answer is handled as a
     * crate-location change rather than a player-location change.
     */
    public void changeCrateLoc(String name, String id){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        setSettingType(EditorSettingType.LOCATION_CHANGE_CRATE);
        String title = plugin.getMessages().getString("editor.change-location-crate.title");
        String subtitle = plugin.getMessages().getString("editor.change-location-crate.subtitle");
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-location-crate.message"));
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the position where the item reward is shown. It takes only the crate name, and
     * that name is used only for the existence check.
     */
    public void changeItemRewardLocation(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        setSettingType(EditorSettingType.LOCATION_CHANGE_REWARD);
        String title = plugin.getMessages().getString("editor.change-item-reward-location.title");
        String subtitle = plugin.getMessages().getString("editor.change-item-reward-location.subtitle");
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-item-reward-location.message"));
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Makes one of the crate's stored locations its default right away, with no prompt. An unknown
     * location id ends the method with no message to the player.
     */
    public void changeDefaultLocation(String name, String id){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        // The crate is read again from the map even though containsKey just passed. The null check
        // also covers a key that maps to a null value.
        Crate crate = plugin.getManager().getCrates().get(name);
        if(crate == null) return;
        if(!crate.getLocations().containsKey(id)) return;
        // The crate is changed in memory first and then persisted by save. Skipping save would
        // leave the new default in memory only.
        crate.setDefaultLocation(id);
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        // A null editor inventory means the player has no editor screen open. The change is
        // already saved, so only the redraw is skipped.
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for a new key name. Unlike most prompts it sends no chat message, only the title.
     */
    public void changeKeyName(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        setSettingType(EditorSettingType.KEY_CHANGE_NAME);
        String title = plugin.getMessages().getString("editor.change-key-name.title");
        String subtitle = plugin.getMessages().getString("editor.change-key-name.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Deletes one placed location from the crate and saves. An unknown id returns with no message,
     * and the other locations are left as they are.
     */
    public void removeCrateLocation(String name, String id){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrate(name);
        if(crate == null) return;
        if(!crate.getLocations().containsKey(id)) return;
        // The location is removed straight from the map returned by getLocations, so the crate
        // itself has to hold the live map for save to write the change.
        crate.getLocations().remove(id);
        crate.save();
        // Redraws the open editor so the deleted location disappears from the list. No new editor
        // screen is opened.
        if(playerData.getEditorInventory() != null) playerData.getEditorInventory().setItems();
    }

    /**
     * Deletes the whole crate. The order matters: its placed locations are unloaded, its stored
     * data is deleted, and then it is taken out of the manager's map.
     */
    public void removeCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        // containsKey passed just before, so getCrate is expected to return the crate here. No
        // null check follows.
        Crate crate = plugin.getManager().getCrate(name);
        // Locations are unloaded while the crate object is still reachable. Once the map entry is
        // removed, nothing in this class could reach them any more.
        crate.unloadCrateLocations();
        crate.delete();
        // Removing the map entry is what makes later lookups by this name fail with
        // "crate-not-found".
        plugin.getManager().getCrates().remove(name);
        // Goes back to the parent menu instead of redrawing the current one, because the current
        // editor screen belongs to the crate that no longer exists.
        playerData.openParent();
    }

    /**
     * Deletes one item reward by key. Unlike removeCrateAnimation, a missing reward is reported to
     * the player with "reward-not-found".
     */
    public void removeCrateReward(String name, String item){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrate(name);
        // The reward key is checked before PlayerData is fetched, so an unknown reward leaves both
        // the crate and the editor screen untouched.
        if(!crate.getItemRewards().containsKey(item)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reward-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        crate.getItemRewards().remove(item);
        crate.save();
        // Returns to the parent menu, since the screen that was open showed the reward that has
        // just been deleted.
        playerData.openParent();
    }

    /**
     * Deletes one animation by key, saves the crate and returns to the parent menu. An unknown
     * animation key returns with no message at all.
     */
    public void removeCrateAnimation(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrate(name);
        if(!crate.getAnimations().containsKey(animation)) return;
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        crate.getAnimations().remove(animation);
        crate.save();
        playerData.openParent();
    }

    /**
     * Gives the player a copy of a reward's preview item. There is no permission check here; a
     * missing crate, reward or preview item each end the method quietly.
     */
    public void giveItemPreview(String name, String rewardId){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        Crate crate = plugin.getManager().getCrate(name);
        if(crate == null) return;
        ItemReward reward = crate.getItemReward(rewardId);
        if(reward == null) return;
        ItemStack item = reward.getPreview();
        if(item == null) return;
        // addItem puts the item into free inventory slots. Whatever does not fit is returned by
        // addItem and is not used here, so a full inventory can lose the item.
        player.getInventory().addItem(item);
    }

    /**
     * Gives the crate's key item with no permission check. A crate with no key item gives nothing.
     */
    public void giveKeyItem(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        Crate crate = plugin.getManager().getCrate(name);
        if(crate == null) return;
        // getKey is used without a null check, so the crate is expected to always have a Key
        // object even when its item is not set.
        Key key = crate.getKey();
        if(key.getKeyItem() == null) return;
        player.getInventory().addItem(key.getKeyItem());
    }

    /**
     * Gives the crate's own placeable item. There is no permission check and no null check on the
     * item returned by getItem.
     */
    public void giveCrateItem(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        Crate crate = plugin.getManager().getCrate(name);
        if(crate == null) return;
        ItemStack itemStack = crate.getItem();
        player.getInventory().addItem(itemStack);
    }

    /**
     * Opens a three-row editor titled "Reward Content" for choosing the items a reward hands out.
     * It uses a fresh CrateEditor with the id "set_reward_items" and an empty map.
     */
    public void openRewardItems(String name, String rewardId){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        Crate crate = plugin.getManager().getCrate(name);
        if(crate == null) return;
        ItemReward reward = crate.getItemReward(rewardId);
        if(reward == null) return;
        // The PlayerData null check here and in openRewardPreview is not done by the admin
        // actions, which use the result directly.
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if(playerData == null) return;
        EditorInventory editorInventory = new CrateEditor("set_reward_items", "Reward Content", 3, new HashMap<>());
        // The inventory is created for the player before it is filled. setItemsReward supplies the
        // reward's contents and setItems lays them out.
        editorInventory.createInventory(player);
        editorInventory.setItemsReward(reward);
        editorInventory.setItems();
        // The crate and reward ids are attached after the screen is built, so the editor can tell
        // later which reward its contents belong to.
        editorInventory.setCrateId(name);
        editorInventory.setRewardId(rewardId);
    }

    /**
     * Opens the reward preview screen "rewards_preview" through PlayerData for an existing crate
     * and reward. There is no permission check, and a missing crate or reward ends the method
     * quietly.
     */
    public void openRewardPreview(String name, String rewardId){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        Crate crate = plugin.getManager().getCrate(name);
        if(crate == null) return;
        ItemReward reward = crate.getItemReward(rewardId);
        if(reward == null) return;
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        if(playerData == null) return;
        playerData.openEditorReward("rewards_preview", name, rewardId);
    }

    /**
     * Prompts for a new crate location. It takes no crate name and checks only the permission, so
     * which crate gets the location must be known from elsewhere.
     */
    public void createLocation(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        // This is the only create prompt that checks PlayerData for null. createCrateAnimation,
        // createCrateReward and createCrate call enableEditorMode on it directly.
        if(playerData == null) return;
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CREATE_LOCATION);
        String title = plugin.getMessages().getString("editor.create-crate-location.title");
        String subtitle = plugin.getMessages().getString("editor.create-crate-location.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a new animation, with no crate argument and no crate check. The pending type is
     * CREATE_ANIMATION.
     */
    public void createCrateAnimation(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CREATE_ANIMATION);
        String title = plugin.getMessages().getString("editor.create-crate-animation.title");
        String subtitle = plugin.getMessages().getString("editor.create-crate-animation.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a new item reward, with no crate argument and no crate check. The pending type
     * is CREATE_REWARD.
     */
    public void createCrateReward(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CREATE_REWARD);
        String title = plugin.getMessages().getString("editor.create-crate-reward.title");
        String subtitle = plugin.getMessages().getString("editor.create-crate-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the new crate's name or data. There is no crate check, because the crate does
     * not exist yet.
     */
    public void createCrate(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CREATE_CRATE);
        String title = plugin.getMessages().getString("editor.create-crate.title");
        String subtitle = plugin.getMessages().getString("editor.create-crate.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a new display name for an animation. Only the crate is checked here; the
     * animation key is not checked and is not stored in this object.
     */
    public void changeNameAnimation(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_NAME);
        String title = plugin.getMessages().getString("editor.change-animation-name.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-name.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a new animation id. The crate must exist, but the animation argument is not
     * checked at this step.
     */
    public void changeAnimationId(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_ANIMATION_ID);
        String title = plugin.getMessages().getString("editor.change-animation-id.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-id.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the animation's "in" setting and records ANIMATION_CHANGE_IN. Its partner for
     * the "out" setting is changeAnimationOut.
     */
    public void changeAnimationIn(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_IN);
        String title = plugin.getMessages().getString("editor.change-animation-in.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-in.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a command to add to an animation. Before the title it sends each line of the
     * "editor.add-command-animation.message" list as help text.
     */
    public void addCommandAnimation(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_ADD_COMMAND);
        String title = plugin.getMessages().getString("editor.add-command-animation.title");
        String subtitle = plugin.getMessages().getString("editor.add-command-animation.subtitle");
        // The help lines are sent as they are, without plugin.prefix, unlike the single-line
        // messages elsewhere. An empty list sends nothing and still shows the title.
        for (String message : plugin.getMessages().getStringList("editor.add-command-animation.message")) {
            player.sendMessage(message);
        }
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Removes every command from one animation at once, then saves and redraws. An unknown
     * animation key returns with no message.
     */
    public void clearCommandsAnimation(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        if(!crate.getAnimations().containsKey(animation)) return;
        Animation anim = crate.getAnimations().get(animation);
        if(anim == null) return;
        // The list returned by getCommands is cleared in place, so the animation must hand out its
        // live list for the following save to persist the empty result.
        anim.getCommands().clear();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for the animation's "out" setting and records ANIMATION_CHANGE_OUT.
     */
    public void changeAnimationOut(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_OUT);
        String title = plugin.getMessages().getString("editor.change-animation-out.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-out.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the animation's sound. The entered value is not checked at this step.
     */
    public void changeAnimationSound(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_SOUND);
        String title = plugin.getMessages().getString("editor.change-animation-sound.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-sound.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the animation's duration and records ANIMATION_CHANGE_DURATION.
     */
    public void changeAnimationDuration(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_DURATION);
        String title = plugin.getMessages().getString("editor.change-animation-duration.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-duration.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the animation's speed and records ANIMATION_CHANGE_SPEED.
     */
    public void changeAnimationSpeed(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ANIMATION_CHANGE_SPEED);
        String title = plugin.getMessages().getString("editor.change-animation-speed.title");
        String subtitle = plugin.getMessages().getString("editor.change-animation-speed.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Flips the crate's skip-animation setting, saves and redraws. Calling it twice brings the
     * setting back to where it started.
     */
    public void toggleSkipAnimation(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        crate.toggleSkipAnimation();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Flips the loop setting of one animation. An unknown animation key stops the method before
     * anything is changed or saved.
     */
    public void toggleAnimationLoop(String name, String animation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        if(!crate.getAnimations().containsKey(animation)) return;
        Animation anim = crate.getAnimations().get(animation);
        anim.toggleLoop();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Copies the reward's preview item name into the reward's own name, so both show the same
     * text, then saves and redraws.
     */
    public void syncNameReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrates().get(name);
        if(!crate.getItemRewards().containsKey(reward)) return;
        ItemReward itemReward = crate.getItemReward(reward);
        // The name is read from the preview and written to the reward. The preview item itself is
        // not changed.
        itemReward.setName(itemReward.getPreviewName());
        crate.save();
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Copies the key item's name into the key's name, then saves and redraws. getKey is used
     * without a null check, as in giveKeyItem.
     */
    public void syncNameKey(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrates().get(name);
        Key key = crate.getKey();
        key.setKeyName(key.getKeyItemName());
        crate.save();
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for a new reward name. It records REWARD_CHANGE_NAME but shows the
     * "editor.change-name-crate" title keys, so the player sees the same text as in
     * changeNameCrate.
     */
    public void changeNameReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.REWARD_CHANGE_NAME);
        String title = plugin.getMessages().getString("editor.change-name-crate.title");
        String subtitle = plugin.getMessages().getString("editor.change-name-crate.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the reward's drop chance. The reward key is not checked here; only the crate has
     * to exist.
     */
    public void changeChanceReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.REWARD_CHANGE_CHANCE);
        String title = plugin.getMessages().getString("editor.change-reward-chance.title");
        String subtitle = plugin.getMessages().getString("editor.change-reward-chance.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a command to add to a reward. The help lines from
     * "editor.add-command-reward.message" are sent without the prefix before the title.
     */
    public void addCommandReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.REWARD_ADD_COMMAND);
        String title = plugin.getMessages().getString("editor.add-command-reward.title");
        String subtitle = plugin.getMessages().getString("editor.add-command-reward.subtitle");
        for (String message : plugin.getMessages().getStringList("editor.add-command-reward.message")) {
            player.sendMessage(message);
        }
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for a join command for the crate. The help lines from
     * "editor.change-join-command.message" are sent before the title.
     */
    public void addJoinCommand(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ADD_JOIN_COMMAND);
        String title = plugin.getMessages().getString("editor.change-join-command.title");
        String subtitle = plugin.getMessages().getString("editor.change-join-command.subtitle");
        for (String message : plugin.getMessages().getStringList("editor.change-join-command.message")) {
            player.sendMessage(message);
        }
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Empties the crate's join-command list in place, saves and redraws. An empty list stays
     * empty, and the call still saves.
     */
    public void clearJoinCommands(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        crate.getJoinCommands().clear();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for an exit command for the crate, with the help lines sent first. Its partner
     * clearExitCommands removes all of them at once.
     */
    public void addExitCommand(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.ADD_EXIT_COMMAND);
        String title = plugin.getMessages().getString("editor.change-exit-command.title");
        String subtitle = plugin.getMessages().getString("editor.change-exit-command.subtitle");
        for (String message : plugin.getMessages().getStringList("editor.change-exit-command.message")) {
            player.sendMessage(message);
        }
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Empties the crate's exit-command list in place, then saves and redraws the open editor.
     */
    public void clearExitCommands(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        crate.getExitCommands().clear();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Empties one reward's command list. An unknown reward is reported with "reward-not-found"
     * before anything changes.
     */
    public void clearCommandsReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        if(!crate.getItemRewards().containsKey(reward)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reward-not-found"));
            return;
        }
        // The null check covers a reward key that is present but maps to a null value, which
        // containsKey alone does not rule out.
        ItemReward itemReward = crate.getItemReward(reward);
        if(itemReward == null) return;
        itemReward.getCommands().clear();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for a chat message that the reward sends. The pending type is REWARD_ADD_MESSAGE.
     */
    public void addMessageReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.REWARD_ADD_MESSAGE);
        String title = plugin.getMessages().getString("editor.add-message-reward.title");
        String subtitle = plugin.getMessages().getString("editor.add-message-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Empties one reward's message list in place, then saves and redraws. It uses the same checks
     * as clearCommandsReward.
     */
    public void clearMessagesReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        if(!crate.getItemRewards().containsKey(reward)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reward-not-found"));
            return;
        }
        ItemReward itemReward = crate.getItemReward(reward);
        if(itemReward == null) return;
        itemReward.getMessages().clear();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for a broadcast line for the reward. The pending type is REWARD_ADD_BROADCAST.
     */
    public void addBroadcastReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.REWARD_ADD_BROADCAST);
        String title = plugin.getMessages().getString("editor.add-broadcast-reward.title");
        String subtitle = plugin.getMessages().getString("editor.add-broadcast-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Empties one reward's broadcast list in place, saves and redraws. An unknown reward is
     * reported to the player.
     */
    public void clearBroadcastsReward(String name, String reward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        if(!crate.getItemRewards().containsKey(reward)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reward-not-found"));
            return;
        }
        ItemReward itemReward = crate.getItemReward(reward);
        if(itemReward == null) return;
        itemReward.getBroadcast().clear();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for the crate's new display name and records CHANGE_NAME.
     */
    public void changeNameCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_NAME);
        String title = plugin.getMessages().getString("editor.change-name-crate.title");
        String subtitle = plugin.getMessages().getString("editor.change-name-crate.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the crate's re-roll setting and records CHANGE_RE_ROLL.
     */
    public void changeReRollCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_RE_ROLL);
        String title = plugin.getMessages().getString("editor.change-reroll-crate.title");
        String subtitle = plugin.getMessages().getString("editor.change-reroll-crate.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for how long the reward is shown. The unit and the allowed range are left to
     * whatever reads CHANGE_TIME_SHOW_REWARD.
     */
    public void changeTimeShowRewardCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_TIME_SHOW_REWARD);
        String title = plugin.getMessages().getString("editor.change-time-show-reward.title");
        String subtitle = plugin.getMessages().getString("editor.change-time-show-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the crate's forced item reward and records CHANGE_FORCE_ITEM_REWARD.
     */
    public void changeForceItemRewardCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_FORCE_ITEM_REWARD);
        String title = plugin.getMessages().getString("editor.change-force-item-reward.title");
        String subtitle = plugin.getMessages().getString("editor.change-force-item-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the sound played with an item reward and records CHANGE_SOUND_ITEM_REWARD.
     */
    public void changeSoundRewardCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_SOUND_ITEM_REWARD);
        String title = plugin.getMessages().getString("editor.change-sound-reward.title");
        String subtitle = plugin.getMessages().getString("editor.change-sound-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the crate's model and records CHANGE_MODEL.
     */
    public void changeModelCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_MODEL);
        String title = plugin.getMessages().getString("editor.change-model.title");
        String subtitle = plugin.getMessages().getString("editor.change-model.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the crate inventory's title. The same message keys are used again by
     * changeRewardPreviewTitle.
     */
    public void changeInventoryTitleCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_INVENTORY_TITLE);
        String title = plugin.getMessages().getString("editor.change-inventory-title.title");
        String subtitle = plugin.getMessages().getString("editor.change-inventory-title.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for how many rows the crate inventory has. The value is not checked at this step.
     */
    public void changeInventoryRowsCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_INVENTORY_ROWS);
        String title = plugin.getMessages().getString("editor.change-inventory-rows.title");
        String subtitle = plugin.getMessages().getString("editor.change-inventory-rows.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * The only prompt that turns on shift editor mode instead of normal editor mode, which means
     * slot choices are made in a different input mode. It also sends the "tip" message with the
     * prefix before the title.
     */
    public void changeInventorySlotRewardCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableShiftEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_INVENTORY_SLOTS_REWARD);
        String title = plugin.getMessages().getString("editor.change-inventory-slots-reward.title");
        String subtitle = plugin.getMessages().getString("editor.change-inventory-slots-reward.subtitle");
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-slots-reward.tip"));
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the reward-preview inventory title. It shows the same title text as
     * changeInventoryTitleCrate but records a different setting type, so only settingType
     * separates the two edits.
     */
    public void changeRewardPreviewTitle(String name) {
        Player player = getOfflinePlayer().getPlayer();
        if (player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if (!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if (!plugin.getManager().getCrates().containsKey(name)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_REWARD_PREVIEW_INVENTORY_TITLE);
        String title = plugin.getMessages().getString("editor.change-inventory-title.title");
        String subtitle = plugin.getMessages().getString("editor.change-inventory-title.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the reward-preview inventory rows. It reuses the "editor.change-inventory-rows"
     * keys, and the pending type alone marks it as the preview variant.
     */
    public void changeRewardPreviewRows(String name) {
        Player player = getOfflinePlayer().getPlayer();
        if (player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if (!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if (!plugin.getManager().getCrates().containsKey(name)) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_REWARD_PREVIEW_INVENTORY_ROWS);
        String title = plugin.getMessages().getString("editor.change-inventory-rows.title");
        String subtitle = plugin.getMessages().getString("editor.change-inventory-rows.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Flips the crate between enabled and disabled, saves and redraws. No prompt is involved.
     */
    public void toggleStatusCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        // The toggle changes only the in-memory crate. Saving next writes the new state, and the
        // redraw shows it.
        crate.toggleEnabled();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Flips the crate's physical setting, then saves and redraws the open editor.
     */
    public void togglePhysicalCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        crate.togglePhysical();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Toggles the crate's model plugin setting. The crate object returned by the toggle is
     * registered in place of the old one before it is saved.
     */
    public void togglePluginModelCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        // toggling the model plugin yields a crate instance that replaces the registered one
        crate = crate.toggleIAMeg();
        // Registering before save makes the manager and the saved data agree on the new object.
        // Saving the old reference would leave the manager pointing at an object that no longer
        // matches.
        plugin.getManager().addCrate(crate);
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Flips the random-locations setting, then saves and redraws.
     */
    public void toggleRandomLocationsCrate(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrates().get(name);
        crate.toggleRandomLocations();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Flips the animation setting on the crate's reward settings, not on the crate. getReward is
     * used without a null check.
     */
    public void toggleRewardAnimation(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = plugin.getManager().getCrate(name);
        crate.getReward().toggleAnimation();
        crate.save();
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        EditorInventory crateEditor = playerData.getEditorInventory();
        if(crateEditor == null) return;
        crateEditor.setItems();
    }

    /**
     * Prompts for the sound of the reward sort and records CHANGE_SOUND_SORT_REWARD.
     */
    public void changeRewardSortSound(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_SOUND_SORT_REWARD);
        String title = plugin.getMessages().getString("editor.change-sound-sort-reward.title");
        String subtitle = plugin.getMessages().getString("editor.change-sound-sort-reward.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the item reward interval and records CHANGE_ITEM_REWARD_INTERVAL. The unit is
     * defined by whatever reads that type.
     */
    public void changeRewardInterval(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_ITEM_REWARD_INTERVAL);
        String title = plugin.getMessages().getString("editor.change-reward-interval.title");
        String subtitle = plugin.getMessages().getString("editor.change-reward-interval.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    /**
     * Prompts for the item reward duration and records CHANGE_ITEM_REWARD_DURATION.
     */
    public void changeRewardDuration(String name){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(!player.hasPermission("magiccrates.admin")){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!plugin.getManager().getCrates().containsKey(name)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        playerData.enableEditorMode();
        this.setSettingType(EditorSettingType.CHANGE_ITEM_REWARD_DURATION);
        String title = plugin.getMessages().getString("editor.change-reward-duration.title");
        String subtitle = plugin.getMessages().getString("editor.change-reward-duration.subtitle");
        player.sendTitle(title, subtitle, 5, 6000, 0);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Sets only the flag field. It does not change the editor mode kept in PlayerData.
     */
    public void setEditor(boolean editor) {
        this.editor = editor;
    }

    public boolean isEditor() {
        return editor;
    }

    /**
     * Returns null before any prompt has run. Otherwise it returns the most recent prompt's type,
     * because each prompt replaces the last one.
     */
    public EditorSettingType getSettingType() {
        return settingType;
    }

    /**
     * Each prompt calls this to record its pending edit. Passing null clears the pending edit.
     */
    public void setSettingType(EditorSettingType settingType) {
        this.settingType = settingType;
    }

    /**
     * Asks Bukkit for a new OfflinePlayer by UUID on every call. This works whether or not the
     * player is online, and callers use getPlayer on the result to check for a live player.
     */
    public OfflinePlayer getOfflinePlayer(){
        return Bukkit.getOfflinePlayer(uniqueId);
    }
}
