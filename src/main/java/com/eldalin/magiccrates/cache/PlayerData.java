/*
 * Keeps the per-player state for crate openings and the in-game crate editor. showCrate works on
 * the crate returned by getClone() for the chosen crate and checks the crate's location points.
 * After 17 ticks it records the player's location, game mode, fly speed and inventory, then moves
 * the player into the scene and starts the animations. exitCrate restores all of that, either at
 * once or after a 17-tick exit title. Editing walks a chain of EditorInventory menus linked
 * through setParent. actionEdition applies a typed chat value according to the current
 * EditorSettings type, saves the crate and reopens the menu through disableEditorMode.
 */
package com.eldalin.magiccrates.cache;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.Key;
import com.eldalin.magiccrates.cache.animations.AnimationDefault;
import com.eldalin.magiccrates.cache.animations.AnimationIA;
import com.eldalin.magiccrates.cache.animations.AnimationMeg;
import com.eldalin.magiccrates.cache.crates.CrateDefault;
import com.eldalin.magiccrates.cache.crates.CrateIA;
import com.eldalin.magiccrates.cache.crates.CrateMeg;
import com.eldalin.magiccrates.cache.editor.EditorInventory;
import com.eldalin.magiccrates.cache.editor.EditorSettings;
import com.eldalin.magiccrates.cache.editor.crate.EditorSettingType;
import com.eldalin.magiccrates.events.PlayerExitCrateEvent;
import com.eldalin.magiccrates.events.PlayerJoinCrateEvent;
import com.eldalin.magiccrates.files.FileCreator;
import com.eldalin.magiccrates.nms.PlayerController;
import com.eldalin.magiccrates.utils.Utils;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PlayerData {
    private final UUID uniqueId;
    /**
     * The crate this player is opening, set by showCrate and reset to null on exit or on a failed
     * start; exitCrate and bossBarReRollChanged do nothing while it is null.
     */
    private Crate crate;
    /**
     * Set to true before the delayed scene setup runs, so a second showCrate call in those 17
     * ticks is refused; exitCrate only acts while it is true.
     */
    private boolean inCrate;
    private final PlayerController controller;
    /**
     * Reset to false at each start and reroll. On an instant exit it chooses between
     * crate.giveReward() and handing the key item back.
     */
    private boolean showReward;
    /**
     * Maps inventory slot numbers to the items saved by saveItems. Empty slots are stored as null
     * so that loadItems writes them back as empty; the map is cleared after each restore.
     */
    private final Map<Integer, ItemStack> inventory;
    /**
     * oldLocation, oldGameMode and oldFlySpeed are filled only inside showCrate's delayed task.
     * Before that they hold their previous values or defaults, and oldFlySpeed is 0 if it was
     * never set.
     */
    private Location oldLocation;
    private GameMode oldGameMode;
    private float oldFlySpeed;
    /**
     * This player's boss bars, taken from the manager's getClone() result in the constructor;
     * show, remove and retitle calls all go through this set.
     */
    private BossBars bossBars;
    /**
     * The original title of the "reroll-crate" bar, kept as a template so "%attempts%" can be
     * replaced again on each change. It stays null when that bar does not exist.
     */
    private String reRollBossBar;
    /**
     * The editor menu currently open for this player; null means the player is not in the editor,
     * as isInEditor reports.
     */
    private EditorInventory editorInventory;
    private final EditorSettings editorSettings;
    /**
     * Set to true just before each game mode change made here; it is read through
     * isChangeGameMode.
     */
    private boolean changeGameMode;
    public PlayerData(UUID uuid, PlayerController controller) {
        // Starts with no crate; showCrate assigns one later.
        this(uuid, null, controller);
    }

    /**
     * Needs MagicCrates.getInstance() with its manager already loaded, because the boss bars and
     * the reroll title template are read here. The early return leaves reRollBossBar null when no
     * "reroll-crate" bar is configured.
     */
    public PlayerData(UUID uuid, Crate crate, PlayerController controller) {
        this.uniqueId = uuid;
        this.crate = crate;
        this.controller = controller;
        this.inventory = new HashMap<>();
        this.editorSettings = new EditorSettings(uuid);
        setBossBars(MagicCrates.getInstance().getManager().getBossBars().getClone());
        BossBar bossBar = getBossBars().getBossBar("reroll-crate");
        if(bossBar == null) return;
        this.reRollBossBar = bossBar.getTitle();
    }

    /**
     * Turns on editor mode and closes the open menu so the player can type the value in chat;
     * actionEdition then handles that value. Nothing happens if the player is offline.
     */
    public void enableEditorMode(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        editorSettings.setEditor(true);
        player.closeInventory();
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.mode-enable"));
    }

    /**
     * Same as enableEditorMode, but only the editor flag changes at once. Closing the menu and
     * sending the message wait 10 ticks (half a second at 20 ticks per second) in a task that
     * captures the current Player object.
     */
    public void enableShiftEditorMode(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        editorSettings.setEditor(true);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            player.closeInventory();
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.mode-enable"));
        }, 10L);
    }

    /**
     * Leaves editor mode by clearing any title, resetting the flag and rebuilding the current
     * menu; editorInventory must be non-null here. actionEdition reaches this through a scheduler
     * task, not a direct call.
     */
    public void disableEditorMode(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        player.resetTitle();
        editorSettings.setEditor(false);
        this.editorInventory.createInventory(player);
    }

    /**
     * Applies one typed value to the crate chosen by the current menu's crate id. Bad input sends
     * a message and returns without saving, and editor mode stays on so the player can type again.
     * Valid input falls through to save() and reopens the menu.
     */
    public void actionEdition(String value){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        EditorSettings editorSettings = getEditorSettings();
        EditorSettingType settingType = editorSettings.getSettingType();
        Crate crate = plugin.getManager().getCrate(getEditorInventory().getCrateId());
        // With no crate resolved, only crate creation has a meaning; every other setting type ends
        // at the bare return below.
        if(crate == null){
            if(settingType == EditorSettingType.CREATE_CRATE) {
                // Spaces become underscores, colour codes are removed by stripColor, and the
                // result is lower-cased. Apart from colour codes, "Vote Crate" becomes the id
                // "vote_crate".
                value = Utils.ChatColor(value.replace(" ", "_"));
                String id = ChatColor.stripColor(value.toLowerCase());
                // The duplicate check uses the normalised id, so "Vote Crate" and "vote_crate"
                // clash.
                if (plugin.getManager().getCrate(id) != null) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate.already-exist"));
                    return;
                }
                // The crate type follows the hooks in order: ModelEngine first, then ItemsAdder,
                // then the default type. Each branch writes crates/<id>, registers the crate, adds
                // "idle" and "open" animations with the sounds of the same names, sets the reward
                // sounds, saves, and reopens the menu.
                if(plugin.existModelEngine()){
                    FileCreator fileCreator = new FileCreator(plugin, "crates/" + id);
                    Crate newCrate = new CrateMeg(id, fileCreator);
                    // The crate is registered before its animations and sounds are attached; all
                    // of these are set on the same object before save() writes it.
                    plugin.getManager().addCrate(newCrate);
                    Animation animationIdle = new AnimationMeg(newCrate, "idle");
                    animationIdle.setSound(plugin.getManager().getSound("idle"));
                    Animation animationOpen = new AnimationMeg(newCrate, "open");
                    animationOpen.setSound(plugin.getManager().getSound("open"));
                    Sound soundSort = plugin.getManager().getSound("sort_reward");
                    Sound soundReward = plugin.getManager().getSound("item_reward");
                    newCrate.getReward().setSound(soundReward);
                    newCrate.getReward().setSortSound(soundSort);
                    newCrate.getAnimations().put(animationIdle.getId(), animationIdle);
                    newCrate.getAnimations().put(animationOpen.getId(), animationOpen);
                    newCrate.save();
                    plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
                    return;
                }
                // ItemsAdder variant, reached only when ModelEngine is absent.
                if(plugin.existItemsAdder()){
                    FileCreator fileCreator = new FileCreator(plugin, "crates/" + id);
                    Crate newCrate = new CrateIA(id, fileCreator);
                    plugin.getManager().addCrate(newCrate);
                    Animation animationIdle = new AnimationIA(newCrate, "idle");
                    animationIdle.setSound(plugin.getManager().getSound("idle"));
                    Animation animationOpen = new AnimationIA(newCrate, "open");
                    animationOpen.setSound(plugin.getManager().getSound("open"));
                    Sound soundSort = plugin.getManager().getSound("sort_reward");
                    Sound soundReward = plugin.getManager().getSound("item_reward");
                    newCrate.getReward().setSound(soundReward);
                    newCrate.getReward().setSortSound(soundSort);
                    newCrate.getAnimations().put(animationIdle.getId(), animationIdle);
                    newCrate.getAnimations().put(animationOpen.getId(), animationOpen);
                    newCrate.save();
                    plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
                    return;
                }

                // Fallback when neither hook is present.
                FileCreator fileCreator = new FileCreator(plugin, "crates/" + id);
                Crate newCrate = new CrateDefault(id, fileCreator);
                plugin.getManager().addCrate(newCrate);
                Animation animationIdle = new AnimationDefault(newCrate, "idle");
                animationIdle.setSound(plugin.getManager().getSound("idle"));
                Animation animationOpen = new AnimationDefault(newCrate, "open");
                animationOpen.setSound(plugin.getManager().getSound("open"));
                Sound soundSort = plugin.getManager().getSound("sort_reward");
                Sound soundReward = plugin.getManager().getSound("item_reward");
                newCrate.getReward().setSound(soundReward);
                newCrate.getReward().setSortSound(soundSort);
                newCrate.getAnimations().put(animationIdle.getId(), animationIdle);
                newCrate.getAnimations().put(animationOpen.getId(), animationOpen);
                newCrate.save();
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate.error"));
                plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
                return;
            }
            // Any other setting type, with no crate selected, ends here without saving or
            // reopening the menu.
            return;
        }
        // These three lookups use ids from the current menu, and any of them may be null. Only the
        // cases that edit a reward, an animation or a location dereference them.
        ItemReward itemReward = crate.getItemReward(getEditorInventory().getRewardId());
        Animation animation = crate.getAnimations().get(getEditorInventory().getAnimationId());
        Locations location = crate.getLocations().get(getEditorInventory().getLocationId());
        // Each case either validates the value and breaks to the shared save at the end, or sends
        // an error and returns early, leaving the crate unsaved.
        switch (settingType){
            case CHANGE_MODEL:
                // The model name must be known to the crate's own hook. A crate that is neither
                // ModelEngine nor ItemsAdder skips both checks and is saved unchanged.
                if(crate.isMeg()){
                    if(!plugin.getModelEngine().existModel(value)){
                        for(String msg : plugin.getMessages().getStringList("editor.change-model.invalid-model")){
                            player.sendMessage(msg.replace("%models%", plugin.getModelEngine().getModelsFormat()));
                        }
                        return;
                    }
                    crate.setModel(value);
                    break;
                }
                if(crate.isIA()){
                    if(!plugin.getItemsAdder().existModel(value)){
                        for(String msg : plugin.getMessages().getStringList("editor.change-model.invalid-model")){
                            player.sendMessage(msg.replace("%models%", plugin.getItemsAdder().getModelsFormat()));
                        }
                        return;
                    }
                    crate.setModel(value);
                    break;
                }
                break;
            case CHANGE_NAME:
                crate.setName(Utils.ChatColor(value));
                break;
            case CHANGE_FORCE_ITEM_REWARD:
                try{
                    float force = Float.parseFloat(value);
                    crate.getReward().setForce(force);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-force-item-reward.invalid-number"));
                    return;
                }
                break;
            // Location ids go through the same normalisation as crate ids, and an id that already
            // exists is rejected.
            case CREATE_LOCATION:
                value = Utils.ChatColor(value.replace(" ", "_"));
                String id = ChatColor.stripColor(value.toLowerCase());
                if (crate.getLocations().get(id) != null) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate-location.already-exist"));
                    return;
                }
                crate.addLocations(id);
                break;
            // Animation ids use the same normalisation and duplicate check.
            case CREATE_ANIMATION:
                value = Utils.ChatColor(value.replace(" ", "_"));
                String animationId = ChatColor.stripColor(value.toLowerCase());
                if (crate.getAnimations().get(animationId) != null) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate-animation.already-exist"));
                    return;
                }
                crate.addAnimation(animationId);
                break;
            // Reward ids use the same normalisation and duplicate check.
            case CREATE_REWARD:
                value = Utils.ChatColor(value.replace(" ", "_"));
                String rewardId = ChatColor.stripColor(value.toLowerCase());
                if (crate.getItemReward(rewardId) != null) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate-reward.already-exist"));
                    return;
                }
                crate.addItemReward(rewardId);
                break;
            // Same creation flow as the branch for when no crate is selected. It returns before
            // the shared save, so the currently selected crate is not saved.
            case CREATE_CRATE: {
                value = Utils.ChatColor(value.replace(" ", "_"));
                String crateId = ChatColor.stripColor(value.toLowerCase());
                if (plugin.getManager().getCrate(crateId) != null) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate.already-exist"));
                    return;
                }
                if(plugin.existModelEngine()){
                    FileCreator fileCreator = new FileCreator(plugin, "crates/" + crateId);
                    Crate newCrate = new CrateMeg(crateId, fileCreator);
                    plugin.getManager().addCrate(newCrate);
                    Animation animationIdle = new AnimationMeg(newCrate, "idle");
                    animationIdle.setSound(plugin.getManager().getSound("idle"));
                    Animation animationOpen = new AnimationMeg(newCrate, "open");
                    animationOpen.setSound(plugin.getManager().getSound("open"));
                    Sound soundSort = plugin.getManager().getSound("sort_reward");
                    Sound soundReward = plugin.getManager().getSound("item_reward");
                    newCrate.getReward().setSound(soundReward);
                    newCrate.getReward().setSortSound(soundSort);
                    newCrate.getAnimations().put(animationIdle.getId(), animationIdle);
                    newCrate.getAnimations().put(animationOpen.getId(), animationOpen);
                    newCrate.save();
                    plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
                    return;
                }
                if(plugin.existItemsAdder()){
                    FileCreator fileCreator = new FileCreator(plugin, "crates/" + crateId);
                    Crate newCrate = new CrateIA(crateId, fileCreator);
                    plugin.getManager().addCrate(newCrate);
                    Animation animationIdle = new AnimationIA(newCrate, "idle");
                    animationIdle.setSound(plugin.getManager().getSound("idle"));
                    Animation animationOpen = new AnimationIA(newCrate, "open");
                    animationOpen.setSound(plugin.getManager().getSound("open"));
                    Sound soundSort = plugin.getManager().getSound("sort_reward");
                    Sound soundReward = plugin.getManager().getSound("item_reward");
                    newCrate.getReward().setSound(soundReward);
                    newCrate.getReward().setSortSound(soundSort);
                    newCrate.getAnimations().put(animationIdle.getId(), animationIdle);
                    newCrate.getAnimations().put(animationOpen.getId(), animationOpen);
                    newCrate.save();
                    plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
                    return;
                }

                FileCreator fileCreator = new FileCreator(plugin, "crates/" + crateId);
                Crate newCrate = new CrateDefault(crateId, fileCreator);
                plugin.getManager().addCrate(newCrate);
                Animation animationIdle = new AnimationDefault(newCrate, "idle");
                animationIdle.setSound(plugin.getManager().getSound("idle"));
                Animation animationOpen = new AnimationDefault(newCrate, "open");
                animationOpen.setSound(plugin.getManager().getSound("open"));
                Sound soundSort = plugin.getManager().getSound("sort_reward");
                Sound soundReward = plugin.getManager().getSound("item_reward");
                newCrate.getReward().setSound(soundReward);
                newCrate.getReward().setSortSound(soundSort);
                newCrate.getAnimations().put(animationIdle.getId(), animationIdle);
                newCrate.getAnimations().put(animationOpen.getId(), animationOpen);
                newCrate.save();
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.create-crate.error"));
                plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
                return;
            }
            // Any integer is accepted here with no range check, so a negative count is stored as
            // typed.
            case CHANGE_RE_ROLL:
                try {
                    int reroll = Integer.parseInt(value);
                    crate.setReRolls(reroll);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-reroll-crate.invalid-number"));
                    return;
                }
                break;
            // Accepts 1 to 6 rows, the row limit of a chest inventory with 9 slots per row. "7"
            // gets the max-rows message and "0" gets the min-rows message.
            case CHANGE_INVENTORY_ROWS:
                try {
                    int rows = Integer.parseInt(value);
                    if (rows < 1) {
                        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-rows.min-rows"));
                        return;
                    }
                    if (rows > 6) {
                        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-rows.max-rows"));
                        return;
                    }
                    crate.getCrateInventory().setRows(rows);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-rows.invalid-number"));
                    return;
                }
                break;
            // Any integer is accepted as the show time.
            case CHANGE_TIME_SHOW_REWARD:
                try {
                    int time = Integer.parseInt(value);
                    crate.getReward().setTimeToShow(time);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-time-show-reward.invalid-number"));
                    return;
                }
                break;
            case CHANGE_INVENTORY_TITLE:
                crate.getCrateInventory().setTitle(Utils.ChatColor(value));
                break;
            case CHANGE_REWARD_PREVIEW_INVENTORY_ROWS:
                try {
                    int rows = Integer.parseInt(value);
                    if (rows < 1) {
                        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-rows.min-rows"));
                        return;
                    }
                    if (rows > 6) {
                        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-rows.max-rows"));
                        return;
                    }
                    crate.getRewardPrevInventory().setRows(rows);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-rows.invalid-number"));
                    return;
                }
                break;
            case CHANGE_REWARD_PREVIEW_INVENTORY_TITLE:
                crate.getRewardPrevInventory().setTitle(Utils.ChatColor(value));
                break;
            // A value with a space returns silently, so "10, 11" is ignored as a whole and editor
            // mode stays on.
            case CHANGE_INVENTORY_SLOTS_REWARD:
                if(value.contains(" ")) return;
                // For a comma list, each entry is checked against 0..53, the 54 slots of a
                // six-row chest, and the list replaces the current slots only when all are valid.
                // "10,11,12" gives [10, 11, 12], and duplicates are kept. String.split drops a
                // trailing empty entry, so "10," counts as the list [10], while "10,,11" fails to
                // parse. An invalid entry returns at once: the current slots stay, and nothing is
                // saved.
                if(value.contains(",")){
                    List<Integer> slots = new ArrayList<>();
                    for(String slot : value.split(",")){
                        try{
                            int rewardSlot = Integer.parseInt(slot);
                            if(rewardSlot < 0 || rewardSlot > 53){
                                player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-slots-reward.invalid-slot"));
                                return;
                            }
                            slots.add(rewardSlot);
                        }catch (NumberFormatException e){
                            player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-slots-reward.invalid-number"));
                            return;
                        }
                    }
                    crate.getCrateInventory().setRewardDisplaySlots(slots);
                    break;
                }
                // A single number becomes a one-slot list: "13" gives [13]. It is wrapped in an
                // ArrayList because Collections.singletonList is immutable.
                try{
                    int rewardSlot = Integer.parseInt(value);
                    if(rewardSlot < 0 || rewardSlot > 53){
                        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-slots-reward.invalid-slot"));
                        return;
                    }
                    crate.getCrateInventory().setRewardDisplaySlots(new ArrayList<>(Collections.singletonList(rewardSlot)));
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-inventory-slots-reward.invalid-number"));
                    return;
                }
                break;
            /* KEY */
            case KEY_CHANGE_NAME:
                Key key = crate.getKey();
                key.setKeyName(Utils.ChatColor(value));
                break;
            /* PLAYER LOCATION */
            case LOCATION_CHANGE_PLAYER:
                // The three location cases need the word "yes" (any case) as confirmation. The
                // point saved is a copy of where the player stands, facing included.
                if(!value.equalsIgnoreCase("yes")) return;
                location.setPlayer(player.getLocation().clone());
                break;
            /* CRATE LOCATION */
            case LOCATION_CHANGE_CRATE:
                if(!value.equalsIgnoreCase("yes")) return;
                location.setCrate(player.getLocation().clone());
                break;
            /* REWARD LOCATION */
            case LOCATION_CHANGE_REWARD:
                if(!value.equalsIgnoreCase("yes")) return;
                location.setRewardLocation(player.getLocation().clone());
                break;
            /* ANIMATION */
            case ANIMATION_CHANGE_NAME:
                animation.setName(Utils.ChatColor(value));
                break;
            // The animation name is checked with the ModelEngine hook against the crate's current
            // model id.
            case ANIMATION_CHANGE_ANIMATION_ID:
                String modelId = crate.getModel();
                if (!plugin.getModelEngine().existModelAnimation(modelId, value)) {
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-animation-id.animation-not-found"));
                    return;
                }
                animation.setAnimationId(value);
                break;
            // Whole numbers only; "1.5" gets the invalid-number message.
            case ANIMATION_CHANGE_IN:
                try{
                    int in = Integer.parseInt(value);
                    animation.setIn(in);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-animation-in.invalid-number"));
                    return;
                }
                break;
            case ANIMATION_CHANGE_OUT:
                try{
                    int out = Integer.parseInt(value);
                    animation.setOut(out);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-animation-out.invalid-number"));
                    return;
                }
                break;
            // Duration and speed accept decimals such as "1.5".
            case ANIMATION_CHANGE_DURATION:
                try{
                    double duration = Double.parseDouble(value);
                    animation.setDuration(duration);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-animation-duration.invalid-number"));
                    return;
                }
                break;
            case ANIMATION_CHANGE_SPEED:
                try{
                    double speed = Double.parseDouble(value);
                    animation.setSpeed(speed);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-animation-speed.invalid-number"));
                    return;
                }
                break;
            // Commands are appended after colour translation, and repeated commands are kept.
            case ANIMATION_ADD_COMMAND:
                animation.getCommands().add(Utils.ChatColor(value));
                break;
            // Sound names are resolved by the manager; an unknown name lists the available sounds
            // and nothing changes.
            case ANIMATION_CHANGE_SOUND:
                Sound sound = plugin.getManager().getSound(value);
                if (sound == null) {
                    for (String msg : plugin.getMessages().getStringList("editor.change-animation-sound.invalid-sound")) {
                        player.sendMessage(msg.replace("%sounds%", plugin.getManager().getSoundsFormat()));
                    }
                    return;
                }
                animation.setSound(sound);
                break;
            /* REWARD */
            case REWARD_CHANGE_NAME:
                itemReward.setName(Utils.ChatColor(value));
                break;
            // Chance accepts decimals from 0 to 100 inclusive: "100" is stored and "100.5" is
            // rejected.
            case REWARD_CHANGE_CHANCE:
                try {
                    double chance = Double.parseDouble(value);
                    if(chance < 0 || chance > 100){
                        player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-reward-chance.invalid"));
                        return;
                    }
                    itemReward.setChance(chance);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-reward-chance.invalid-number"));
                    return;
                }
                break;
            case REWARD_ADD_COMMAND:
                itemReward.getCommands().add(Utils.ChatColor(value));
                break;
            case REWARD_ADD_MESSAGE:
                itemReward.getMessages().add(Utils.ChatColor(value));
                break;
            case REWARD_ADD_BROADCAST:
                itemReward.getBroadcast().add(Utils.ChatColor(value));
                break;
            case CHANGE_SOUND_ITEM_REWARD:
                Sound rewardSound = plugin.getManager().getSound(value);
                if (rewardSound == null) {
                    for (String msg : plugin.getMessages().getStringList("editor.change-sound-reward.invalid-sound")) {
                        player.sendMessage(msg.replace("%sounds%", plugin.getManager().getSoundsFormat()));
                    }
                    return;
                }
                crate.getReward().setSound(rewardSound);
                break;
            case CHANGE_SOUND_SORT_REWARD:
                Sound sortSound = plugin.getManager().getSound(value);
                if (sortSound == null) {
                    for (String msg : plugin.getMessages().getStringList("editor.change-sound-sort-reward.invalid-sound")) {
                        player.sendMessage(msg.replace("%sounds%", plugin.getManager().getSoundsFormat()));
                    }
                    return;
                }
                crate.getReward().setSortSound(sortSound);
                break;
            // Sort duration and sort interval take whole numbers only.
            case CHANGE_ITEM_REWARD_DURATION:
                try {
                    int duration = Integer.parseInt(value);
                    crate.getReward().setSortDuration(duration);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-reward-duration.invalid-number"));
                    return;
                }
                break;
            case CHANGE_ITEM_REWARD_INTERVAL:
                try {
                    int interval = Integer.parseInt(value);
                    crate.getReward().setSortInterval(interval);
                }catch (NumberFormatException e){
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("editor.change-reward-interval.invalid-number"));
                    return;
                }
                break;
            case ADD_EXIT_COMMAND:
                crate.getExitCommands().add(Utils.ChatColor(value));
                break;
            case ADD_JOIN_COMMAND:
                crate.getJoinCommands().add(Utils.ChatColor(value));
                break;
        }
        // Every case that breaks ends here: the crate is saved once and the menu is rebuilt in a
        // later task.
        crate.save();
        plugin.getServer().getScheduler().runTask(plugin, this::disableEditorMode);
    }

    /**
     * Goes back one menu by making the parent current and rebuilding it; at the root menu, or with
     * no menu, it does nothing.
     */
    public void openParent(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        EditorInventory editorInventory = getEditorInventory();
        if(editorInventory == null) return;
        if(editorInventory.getParent() == null) return;
        setEditorInventory(editorInventory.getParent());
        this.editorInventory.createInventory(player);
    }

    /**
     * Opens the menu registered under id, using its getClone() value so the parent and ids are set
     * on that object rather than on the manager's menu. Nothing opens for an unknown id.
     */
    public void openEditor(String id){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        EditorInventory inventory = plugin.getManager().getEditorInventory(id);
        if(inventory == null) return;
        inventory = inventory.getClone();
        // When the current menu belongs to a crate, the new menu's parent is set two levels up
        // instead of to the current menu. Backing out of it then skips both the crate menu and the
        // menu above it.
        if(editorInventory != null){
            if(editorInventory.getCrateId() != null){
                inventory.setParent(editorInventory.getParent().getParent());
                setEditorInventory(inventory);
                inventory.createInventory(player);
                return;
            }
            inventory.setParent(editorInventory);
        }
        setEditorInventory(inventory);
        this.editorInventory.createInventory(player);
    }

    /**
     * Like openEditor(id), but it stores the crate id that actionEdition uses to resolve the
     * crate, and the current menu becomes the parent.
     */
    public void openEditor(String id, String idCrate){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        EditorInventory inventory = plugin.getManager().getEditorInventory(id);
        if(inventory == null) return;
        inventory = inventory.getClone();
        inventory.setCrateId(idCrate);
        if(editorInventory != null) inventory.setParent(editorInventory);
        setEditorInventory(inventory);
        this.editorInventory.createInventory(player);
    }

    /**
     * Also stores the reward id, which actionEdition uses for the REWARD_* cases.
     */
    public void openEditorReward(String id, String idCrate, String idReward){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        EditorInventory inventory = plugin.getManager().getEditorInventory(id);
        if(inventory == null) return;
        inventory = inventory.getClone();
        inventory.setCrateId(idCrate);
        inventory.setRewardId(idReward);
        if(editorInventory != null) inventory.setParent(editorInventory);
        setEditorInventory(inventory);
        this.editorInventory.createInventory(player);
    }

    /**
     * Also stores the animation id, which actionEdition uses for the ANIMATION_* cases.
     */
    public void openEditorAnimation(String id, String idCrate, String idAnimation){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        EditorInventory inventory = plugin.getManager().getEditorInventory(id);
        if(inventory == null) return;
        inventory = inventory.getClone();
        inventory.setCrateId(idCrate);
        inventory.setAnimationId(idAnimation);
        if(editorInventory != null) inventory.setParent(editorInventory);
        setEditorInventory(inventory);
        this.editorInventory.createInventory(player);
    }
    public Crate getCrate() {
        return crate;
    }

    public void setCrate(Crate crate) {
        this.crate = crate;
    }

    /**
     * Starts an opening for an online player who is not already in a crate. It works on getClone()
     * of the registered crate, tied to this player, and crateName must name a registered crate.
     */
    public void showCrate(String crateName) {
        Player player = getOfflinePlayer().getPlayer();
        MagicCrates plugin = MagicCrates.getInstance();
        if(player == null) {
            plugin.getLogger().warning("Player " + getUniqueId() + " not found");
            return;
        }
        if(isInCrate()) return;
        String title = plugin.getMessages().getString("crate-title.enter");
        if(plugin.existItemsAdder()) title = plugin.getItemsAdder().replaceFontImages(title);
        Crate crate = plugin.getManager().getCrate(crateName).getClone();
        crate.setPlayer(player);
        setCrate(crate);
        // generateLocation picks the scene. The player, crate and reward points must all be set;
        // if any is missing, the error is logged and the crate is cleared before inCrate changes.
        Locations location = crate.generateLocation();
        if(location == null){
            plugin.getLogger().severe("Crate " + crateName + " has no locations!");
            setCrate(null);
            return;
        }
        if(location.getPlayer() == null){
            plugin.getLogger().severe("Crate " + crateName + " has no player location!");
            setCrate(null);
            return;
        }
        if(location.getCrate() == null){
            plugin.getLogger().severe("Crate " + crateName + " has no crate location!");
            setCrate(null);
            return;
        }
        if(location.getRewardLocation() == null){
            plugin.getLogger().severe("Crate " + crateName + " has no reward location!");
            setCrate(null);
            return;
        }

        // inCrate is set before the 17-tick delay, so repeated calls in that window are refused by
        // the check above.
        setInCrate(true);
        setShowReward(false);
        // Sneaking on a crate that allows skipping draws the reward and opens the crate inventory
        // at once. No snapshot, teleport or animation takes place, and the state is reset right
        // after.
        if(crate.isSkipAnimation() && player.isSneaking()){
            crate.sortReward();
            crate.getCrateInventory().createInventory();
            setCrate(null);
            setInCrate(false);
            return;
        }
        // The title fades in over 15 ticks, stays 7 and fades out over 15. The scene setup at tick
        // 17 therefore happens while the title is fully shown.
        player.sendTitle(title, "", 15, 7, 15);
        // Another listener can cancel the opening; the state is then reset and the reward is never
        // drawn.
        PlayerJoinCrateEvent preCrate = new PlayerJoinCrateEvent(player, crate);
        plugin.getServer().getPluginManager().callEvent(preCrate);
        if(preCrate.isCancelled()){
            setCrate(null);
            setInCrate(false);
            return;
        }

        // The reward is drawn before the delay, so it is already chosen when the animations start.
        crate.sortReward();
        new BukkitRunnable(){
            @Override
            public void run() {
                // If the player left or exited the crate during the delay, nothing is saved or
                // moved.
                if(!player.isOnline() || getCrate() != crate) return;
                oldFlySpeed = player.getFlySpeed();
                oldLocation = player.getLocation().clone();
                oldGameMode = player.getGameMode();
                saveItems();
                location.getPlayer().getBlock();
                Location sceneLocation = location.getPlayer().clone();
                // The look direction is flattened to the ground, normalised and reversed, which
                // places the camera one block behind the player point. Facing +Z gives (0,0,1),
                // reversed to (0,0,-1), so the scene point is one block toward -Z.
                Vector vector = sceneLocation.getDirection().setY(0).normalize().multiply(-1);
                sceneLocation.add(vector);
                // Clears any momentum so the player does not drift after the teleport.
                player.setVelocity(new Vector(0, 0, 0));
                // PlayerTeleportListener cancels teleports while inCrate is set; this one is the scene's own.
                setInCrate(false);
                player.teleport(sceneLocation);
                setInCrate(true);
                // A fly speed of 0 keeps the player from flying away from the scene camera.
                player.setFlySpeed(0);
                showBossBar("opening-crate");
                crate.spawnModel(location.getCrate(), player);
                // The three animations are requested in this order: idle, open, finish.
                crate.playAnimation("idle");
                crate.playAnimation("open");
                crate.playAnimation("finish");
                // Marked just before the switch to spectator mode.
                setChangeGameMode(true);
                // The controller builds the camera at the scene point and the punch entity at the
                // player point.
                controller.createSpectate(sceneLocation);
                controller.createPunch(location.getPlayer());
                plugin.getVersion().setSpectator(player);
            }
        }.runTaskLater(plugin, 17L);
    }

    /**
     * Needs a current crate and at least one reroll left; with 1 left it runs once and the count
     * drops to 0, after which further calls return. Only the LAUNCH, FLOAT and FLOAT_STATIC reward
     * animations draw a new reward here. The shown item and reward bars are then removed and the
     * opening bar and animations replay.
     */
    public void reRollCrate(){
        if(crate.getReRolls() < 1) return;
        setShowReward(false);
        if(crate.getReward().getAnimation() == AnimationReward.LAUNCH || crate.getReward().getAnimation() == AnimationReward.FLOAT || crate.getReward().getAnimation() == AnimationReward.FLOAT_STATIC) {
            crate.sortReward();
        }
        controller.removeItem();
        removeBossBar("reclaim-reward");
        removeBossBar("reroll-crate");
        showBossBar("opening-crate");
        crate.playAnimation("idle");
        crate.playAnimation("open");
        crate.playAnimation("finish");
        crate.decreaseReRolls();
    }

    /**
     * Ends an opening. instant restores the player at once and returns either the reward or the
     * key. Otherwise an exit title plays and the restore runs 17 ticks later, gives the reward if
     * it has items, reopens the crate inventory and fires PlayerExitCrateEvent.
     */
    public void exitCrate(boolean instant) {
        if(crate == null) return;
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();

        if(!isInCrate()) return;
        // Cleared before any restore teleport, since teleports are cancelled while inCrate is set.
        setInCrate(false);
        if(instant){
            // oldLocation and oldGameMode can still be null here if the exit comes before showCrate's
            // 17-tick setup has run, because inCrate is already true by then. The instant path skips
            // the teleport and the game mode in that case.
            if(oldLocation != null) player.teleport(oldLocation);
            // A stored speed of 0 is replaced by 0.1. This covers both the speed locked during the
            // scene and a snapshot that was never taken.
            player.setFlySpeed(oldFlySpeed == 0 ? 0.1f : oldFlySpeed);
            setChangeGameMode(true);
            if(oldGameMode != null) player.setGameMode(oldGameMode);
            loadItems();
            // The camera, punch and item entities exist only once that setup has run.
            if(controller.getPunch() != null) {
                controller.removeSpectate();
                controller.removePunch();
                controller.removeItem();
            }
            crate.stopAllAnimations();
            crate.removeModel();
            removeAllBossBars();
            // If the reward was not shown yet, the key item goes back to the player so the opening
            // is not used up.
            if(isShowReward()){
                crate.giveReward();
            }else{
                player.getInventory().addItem(crate.getKey().getKeyItem());
            }
            setCrate(null);
            return;
        }
        String title = plugin.getMessages().getString("crate-title.exit");
        if(plugin.existItemsAdder()) title = plugin.getItemsAdder().replaceFontImages(title);
        player.sendTitle(title, "", 15, 7, 15);
        new BukkitRunnable(){
            @Override
            public void run() {
                // If the player is offline when the delay ends, nothing is restored and crate
                // stays set.
                if(!getOfflinePlayer().isOnline()) return;
                removeAllBossBars();
                controller.removeSpectate();
                controller.removePunch();
                controller.removeItem();
                crate.removeModel();
                loadItems();
                player.teleport(oldLocation);
                player.setFlySpeed(oldFlySpeed == 0 ? 0.1f : oldFlySpeed);
                setChangeGameMode(true);
                player.setGameMode(oldGameMode);
                // The reward is given only when the drawn reward holds at least one item.
                if(crate.getCurrentItemReward().getItems().size() > 0) crate.giveReward();
                crate.getCrateInventory().createInventory();
                plugin.getServer().getPluginManager().callEvent(new PlayerExitCrateEvent(player, crate));
                setCrate(null);
            }
        }.runTaskLater(plugin, 17L);
    }

    /**
     * Adds the player to the bar with this id and makes it visible. An unknown id, an offline
     * player or a bar already showing them leaves it unchanged.
     */
    public void showBossBar(String id) {
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        BossBar bossBar = getBossBars().getBossBar(id);
        if(bossBar == null) return;
        if(bossBar.getPlayers().contains(player)) return;
        bossBar.addPlayer(player);
        bossBar.setVisible(true);
    }

    /**
     * Rebuilds the reroll title from the template: "Rerolls: %attempts%" with 2 left becomes
     * "Rerolls: 2".
     */
    public void bossBarReRollChanged(){
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        if(crate == null) return;
        BossBar bossBar = getBossBars().getBossBar("reroll-crate");
        if(bossBar == null) return;
        bossBar.setTitle(reRollBossBar.replace("%attempts%", String.valueOf(crate.getReRolls())));
    }

    /**
     * Hides every bar in this player's set and removes all viewers from it, without checking that
     * the player is online.
     */
    public void removeAllBossBars(){
        for(BossBar bossBar : getBossBars().getBossBars().values()) {
            bossBar.setVisible(false);
            bossBar.removeAll();
        }
    }

    /**
     * Takes the player off one bar if they are on it; the bar's visibility is left as it is.
     */
    public void removeBossBar(String id) {
        Player player = getOfflinePlayer().getPlayer();
        if(player == null) return;
        BossBar bossBar = getBossBars().getBossBar(id);
        if(bossBar == null) return;
        if(!bossBar.getPlayers().contains(player)) return;
        bossBar.removePlayer(player);
    }

    /**
     * Needs an online player. It records every slot up to getSize() and stores null and air slots
     * as null, so a restore can empty them. It then clears the inventory and sets a carved pumpkin
     * as a fake helmet through the version hook.
     */
    public void saveItems() {
        Player player = getOfflinePlayer().getPlayer();
        for(int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if(item == null) {
                inventory.put(slot, null);
                continue;
            }
            if(item.getType() == XMaterial.AIR.parseMaterial()) {
                inventory.put(slot, null);
                continue;
            }
            inventory.put(slot, item.clone());
        }
        player.getInventory().clear();
        MagicCrates plugin = MagicCrates.getInstance();
        plugin.getVersion().setFakeHelmet(player, XMaterial.CARVED_PUMPKIN.parseItem());
    }

    /**
     * Writes each saved slot back, nulls included, so items picked up during the scene are
     * overwritten. Clearing the map afterwards makes a second call do nothing.
     */
    public void loadItems() {
        Player player = getOfflinePlayer().getPlayer();
        for(Map.Entry<Integer, ItemStack> inv : inventory.entrySet()) {
            player.getInventory().setItem(inv.getKey(), inv.getValue());
        }
        inventory.clear();
    }

    public Map<Integer, ItemStack> getInventory() {
        return inventory;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Looked up by UUID on every call; getPlayer() on the result is null while the player is
     * offline, which most methods here check first.
     */
    public OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(uniqueId);
    }

    public PlayerController getController() {
        return controller;
    }

    public boolean isShowReward() {
        return showReward;
    }

    public void setShowReward(boolean showReward) {
        this.showReward = showReward;
    }

    public void setBossBars(BossBars bossBars) {
        this.bossBars = bossBars;
    }

    public BossBars getBossBars() {
        return bossBars;
    }

    public boolean isInCrate() {
        return inCrate;
    }

    public void setInCrate(boolean inCrate) {
        this.inCrate = inCrate;
    }

    public void setEditorInventory(EditorInventory editorInventory) {
        this.editorInventory = editorInventory;
    }

    public EditorInventory getEditorInventory() {
        return editorInventory;
    }

    public boolean isInEditor(){
        return getEditorInventory() != null;
    }

    public EditorSettings getEditorSettings() {
        return editorSettings;
    }

    public boolean isChangeGameMode() {
        return changeGameMode;
    }

    public void setChangeGameMode(boolean changeGameMode) {
        this.changeGameMode = changeGameMode;
    }
}
