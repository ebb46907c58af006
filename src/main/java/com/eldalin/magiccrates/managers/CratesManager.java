/*
 * Keeps the plugin's shared registries of crates, per-player data, sounds and editor menus, fills
 * them from the main config, the messages file and one file per crate, and carries out the admin
 * commands that change crates in memory. The constructor adds any missing default config and
 * message keys, builds the boss bars, and loads the editor menus and the world black list, but
 * loads no crates or sounds. reload refreshes every file and then rebuilds sounds before crates,
 * because crate loading resolves sound ids through getSound. Most command methods follow one path:
 * permission check, lookup in the static crates map, change, then a prefixed reply. Of these, only
 * saveCrate and the three editor item setters call crate.save().
 */
package com.eldalin.magiccrates.managers;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.api.Animation;
import com.eldalin.magiccrates.api.AnimationReward;
import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;
import com.eldalin.magiccrates.api.Key;
import com.eldalin.magiccrates.api.Reward;
import com.eldalin.magiccrates.cache.BossBars;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.RewardInventory;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.eldalin.magiccrates.cache.Slot;
import com.eldalin.magiccrates.cache.Sound;
import com.eldalin.magiccrates.cache.animations.AnimationDefault;
import com.eldalin.magiccrates.cache.animations.AnimationIA;
import com.eldalin.magiccrates.cache.animations.AnimationMeg;
import com.eldalin.magiccrates.cache.crates.CrateDefault;
import com.eldalin.magiccrates.cache.crates.CrateIA;
import com.eldalin.magiccrates.cache.crates.CrateMeg;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationDefault;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationIA;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationMeg;
import com.eldalin.magiccrates.cache.editor.EditorInventory;
import com.eldalin.magiccrates.cache.editor.EditorInventoryType;
import com.eldalin.magiccrates.cache.editor.EditorSlot;
import com.eldalin.magiccrates.cache.editor.crate.CrateEditor;
import com.eldalin.magiccrates.cache.editor.crate.CratePaginationEditor;
import com.eldalin.magiccrates.files.FileCreator;
import com.eldalin.magiccrates.utils.Utils;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CratesManager {
    /**
     * Read from the plugin singleton when the manager is constructed, so MagicCrates.getInstance()
     * must already return the running plugin by then.
     */
    private final MagicCrates plugin = MagicCrates.getInstance();
    /**
     * Static, so every CratesManager shares one crate registry. loadCrates keys it by crate file
     * name, and getCrates returns this live map rather than a copy.
     */
    public static Map<String, Crate> crates = new HashMap<>();
    /**
     * Static per-player state keyed by UUID. getPlayerData and addPlayerData create entries on
     * demand, and only removePlayerData drops them.
     */
    public static Map<UUID, PlayerData> players = new HashMap<>();
    /**
     * Sound definitions keyed by the ids under the config "sounds" section. Crate loading looks
     * names up here, so an id missing from this map is stored as a null Sound.
     */
    public static Map<String, Sound> sounds = new HashMap<>();
    /**
     * Editor menus keyed by the fixed ids that loadEditor assigns, such as "main" or "crate_list".
     * loadEditor clears the map and rebuilds it on each call.
     */
    public static Map<String, EditorInventory> editorInventories = new HashMap<>();
    /**
     * Keyed by world name. Each value comes from Bukkit.getWorld at load time and is null for a
     * world that isn't loaded. hasInBlackWorld reads only the keys, so a null value doesn't change
     * its result.
     */
    private final Map<String, World> blackListedWorlds = new HashMap<>();
    /**
     * Both this flag and a matching world name are needed to block a player. A filled list does
     * nothing while this flag is false.
     */
    private boolean enabledBlackList;
    private final BossBars bossBars;
    /**
     * Cached copy of the config's crate-physic-message flag. Both loadNewMessages and reload
     * refresh it, so callers of isCratePhysicMessage never read the file themselves.
     */
    private boolean cratePhysicMessage;

    public boolean loaded = false;

    /**
     * loadNewMessages runs first so the black-list defaults it may write already exist when
     * loadBlackList reads them. bossBars is final, so it can only be set here.
     */
    public CratesManager(){
        loadNewMessages();
        bossBars = new BossBars();
        loadEditor();
        loadBlackList();
    }

    /**
     * Writes a default only when a key is missing, so values an admin has edited are never
     * overwritten. The two counters let each file be saved only if something was added to it. For
     * example, a config with all four keys and a messages file lacking only "place-crate" ends
     * with configChanges 0 and messageChanges 1, so only the messages file is saved.
     */
    public void loadNewMessages(){
        FileCreator config = plugin.getConfig();
        int configChanges = 0;
        int messageChanges = 0;
        if(!config.contains("crate-physic-message")) {
            config.set("crate-physic-message", true);
            configChanges++;
        }
        if(!config.contains("crate-need-key-message")){
            config.set("crate-need-key-message", true);
            configChanges++;
        }
        // The test is on the parent section. A file that already has reward-preview-template but
        // lacks item.lore gets nothing added here.
        if(!config.contains("reward-preview-template")){
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add("&9Probability: &6%reward_chance%%");
            config.set("reward-preview-template.item.display", "&9%reward_name%");
            config.set("reward-preview-template.item.lore", lore);
            configChanges++;
        }
        // The default black list starts disabled with two sample world names, so a fresh config
        // blocks no world until black-list.enabled is set to true.
        if(!config.contains("black-list")){
            config.set("black-list.enabled", false);
            config.set("black-list.worlds", Arrays.asList("test_world", "test1_world"));
            configChanges++;
        }
        // Read after the default may have been set, so a config that lacked the key yields the
        // true that was just written.
        cratePhysicMessage = config.getBoolean("crate-physic-message");

        FileCreator messages = plugin.getMessages();
        if(!messages.contains("place-crate")){
            messages.set("place-crate", "&aYou have placed a &e%crate%&a.");
            messageChanges++;
        }
        if(!messages.contains("break-crate")){
            messages.set("break-crate", "&cYou have broken a &e%crate%.");
            messageChanges++;
        }
        if(!messages.contains("crate-open-error")){
            messages.set("crate-open-error", "#B50606This key belongs to a physical crate, so you will have to go and look for it.");
            messageChanges++;
        }
        if(!messages.contains("crate-need-key")){
            messages.set("crate-need-key", "#B50606You need a %key% &rto open this crate.");
            messageChanges++;
        }
        // Only the parent "commands.preview" is tested. If the section exists with just one of
        // usage or description, the other is not filled in.
        if(!messages.contains("commands.preview")){
            messages.set("commands.preview.usage", "#B50606Usage: /magiccrates preview <crateId> <|playerName>");
            messages.set("commands.preview.description", "&epreview contents of the crate without need to punch to crate model");
            messageChanges++;
        }
        if(!messages.contains("black-listed-world")){
            messages.set("black-listed-world", "#B50606You cant open a crate in this world!");
            messageChanges++;
        }
        // As with the preview command, the whole section counts as present when its parent key
        // exists, so partial sections are left as they are.
        if(!messages.contains("editor.change-join-command")){
            messages.set("editor.change-join-command.title", "&9&lEditing...");
            messages.set("editor.change-join-command.subtitle", "&7Enter the &6command &7of the join crate.");
            messages.set("editor.change-join-command.message", Arrays.asList("&aPay attention to this good tips:",
                    "&aYou can use &6%player% &ainstead of the player name.",
                    "&9If you need to type a console command start the command with &e\"console: <your command>\".",
                    "&9If you need to type a player command start the command with &e\"player: <your command>\"."));
            messageChanges++;
        }
        if(!messages.contains("editor.change-exit-command")){
            messages.set("editor.change-exit-command.title", "&9&lEditing...");
            messages.set("editor.change-exit-command.subtitle", "&7Enter the &6command &7of the exit crate.");
            messages.set("editor.change-exit-command.message", Arrays.asList("&aPay attention to this good tips:",
                    "&aYou can use &6%player% &ainstead of the player name.",
                    "&9If you need to type a console command start the command with &e\"console: <your command>\".",
                    "&9If you need to type a player command start the command with &e\"player: <your command>\"."));
            messageChanges++;
        }
        // Each file is written back only when this call added at least one key to it. Otherwise it
        // is left untouched on disk.
        if(configChanges > 0)
            config.save();
        if(messageChanges > 0)
            messages.save();
    }

    /**
     * Does nothing when the player already has an entry, so any editor or session state already
     * held in PlayerData is kept.
     */
    public void addPlayerData(Player player){
        if(players.containsKey(player.getUniqueId())){
            return;
        }
        players.put(player.getUniqueId(), new PlayerData(player.getUniqueId(), plugin.getVersion().getPlayerController(player)));
    }

    public void removePlayerData(Player player){
        players.remove(player.getUniqueId());
    }

    /**
     * Never returns null for a player, because a missing entry is created with the version's
     * player controller, stored, and returned.
     */
    public PlayerData getPlayerData(Player player){
        if(!players.containsKey(player.getUniqueId())){
            PlayerData playerData = new PlayerData(player.getUniqueId(), plugin.getVersion().getPlayerController(player));
            players.put(player.getUniqueId(), playerData);
            return playerData;
        }
        return players.get(player.getUniqueId());
    }

    public Crate getCrate(String id){
        return crates.get(id);
    }

    /**
     * Matches by world name only. The result is false whenever the black list is disabled, even
     * when the world is listed.
     */
    public boolean hasInBlackWorld(Player player){
        World world = player.getWorld();
        return blackListedWorlds.containsKey(world.getName()) && enabledBlackList;
    }

    /**
     * Returns true only after one key has been taken from the player. It returns false, and keeps
     * the key, when the player is in a cosmetics zone, the item is null, the item maps to no
     * crate, or the crate is disabled. Only the disabled case tells the player why.
     */
    public boolean reclaimCrateByKey(Player player, ItemStack itemKey){
        if(plugin.getMagicCosmetics() != null && plugin.getMagicCosmetics().hasInZone(player)) return false;
        if(itemKey == null) return false;
        // The string that isKeyItem returns is used as the crate id. Any value not present in
        // crates, including null, gives a null crate and a false result.
        Crate crate = getCrate(plugin.getVersion().isKeyItem(itemKey));
        if(crate == null) return false;
        if(!crate.isEnabled()){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-unavailable"));
            return false;
        }
        // A stack of 3 is cut to 2 in place. A stack of exactly 1 is removed through the inventory
        // instead, because removeItem takes matching items up to this stack's amount of 1.
        int amount = itemKey.getAmount();
        if(amount > 1) {
            itemKey.setAmount(amount - 1);
        }else {
            player.getInventory().removeItem(itemKey);
        }
        // No default for reclaim-key is added by loadNewMessages, so the message is sent only if
        // an admin has written it into the messages file.
        if(plugin.getMessages().contains("reclaim-key")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reclaim-key").replace("%crate%", crate.getName()));
        }
        return true;
    }

    public void addCrate(Crate crate){
        crates.put(crate.getId(), crate);
    }

    public Map<String, Crate> getCrates(){
        return crates;
    }

    public void loadBossBars(){
        bossBars.reload();
    }

    /**
     * Needs magiccrates.reload rather than the admin permission the other commands use. Order
     * matters here: the files are reloaded before anything reads them, sounds are loaded before
     * crates so getSound can resolve the sound ids in crate files, and the prefix is refreshed
     * before the confirmation so the reply already uses the new prefix. loadNewMessages is not
     * called, so keys deleted from the files are not re-added by a reload.
     */
    public void reload(CommandSender sender){
        if(!sender.hasPermission("magiccrates.reload")){
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        plugin.getConfig().reload();
        plugin.getFileCrates().reloadFiles();
        plugin.getMessages().reload();
        cratePhysicMessage = plugin.getConfig().getBoolean("crate-physic-message");
        loadSounds();
        loadCrates();
        loadBlackList();
        loadBossBars();
        loadEditor();
        plugin.prefix = plugin.getMessages().getString("prefix");
        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("reload"));
    }

    /**
     * Sets the "crate" or "player" point of a named location to the admin's current position. An
     * existing location id is updated in place; a new id gets a fresh Locations entry. The type is
     * matched in lower case, but the reply echoes it as typed.
     */
    public void addLocationCrate(Player player, String crateId, String locationId, String typeLocation){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(crate.getLocations().containsKey(locationId)){
            // For an existing location, an unknown type only sends location-type-not-found. The
            // location stays exactly as it was before the call.
            switch (typeLocation.toLowerCase()){
                case "crate":
                    crate.getLocations().get(locationId).setCrate(player.getLocation().clone());
                    break;
                case "player":
                    crate.getLocations().get(locationId).setPlayer(player.getLocation().clone());
                    break;
                default:
                    player.sendMessage(plugin.prefix + plugin.getMessages().getString("location-type-not-found"));
                    return;
            }
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-crate-location").replace("%type%", typeLocation).replace("%id%", locationId));

            return;
        }
        // The entry is created before the type is checked. An unknown type then removes it again,
        // so a typo such as "plaeyr" leaves no empty location in the crate, while "CRATE"
        // lowercases to "crate" and succeeds.
        crate.getLocations().put(locationId, new Locations(locationId));
        switch (typeLocation.toLowerCase()){
            case "crate":
                crate.getLocations().get(locationId).setCrate(player.getLocation().clone());
                break;
            case "player":
                crate.getLocations().get(locationId).setPlayer(player.getLocation().clone());
                break;
            default:
                crate.getLocations().remove(locationId);
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("location-type-not-found"));
                return;
        }
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-crate-location").replace("%type%", typeLocation).replace("%id%", locationId));

    }

    /**
     * Removes the location entry by id. Whatever the crate holds as its default location is not
     * changed here.
     */
    public void removeLocationCrate(Player player, String crateId, String locationId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(!crate.getLocations().containsKey(locationId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("location-not-found"));
            return;
        }
        crate.getLocations().remove(locationId);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("remove-crate-location").replace("%id%", locationId));

    }

    /**
     * Stores the Locations object from the crate's own map as the default, not a copy, so later
     * changes made through addLocationCrate or setRewardLocation to that id also reach the
     * default.
     */
    public void setDefaultLocation(Player player, String crateId, String locationId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(!crate.getLocations().containsKey(locationId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("location-not-found"));
            return;
        }
        crate.setDefaultLocation(crate.getLocations().get(locationId));
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-default-crate-location").replace("%id%", locationId));

    }

    /**
     * Gives every online player the amount of this crate's key. If the crate has no key item it
     * returns without any reply to the sender. The stored key item is cloned before its amount is
     * set, so the template in Key keeps its own amount.
     */
    public void giveAllCrateKey(CommandSender sender, String crateId, int amount){
        if(!sender.hasPermission("magiccrates.admin")) {
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        Key key = crate.getKey();
        if(key.getKeyItem() == null) return;
        ItemStack itemKey = key.getKeyItem().clone();
        itemKey.setAmount(amount);
        for(Player player : Bukkit.getOnlinePlayers()){
            // firstEmpty returns -1 when no slot is empty. In that case the stack is dropped at
            // the player's feet, even if a partial stack of the same key would still have room.
            if(player.getInventory().firstEmpty() == -1){
                player.getWorld().dropItemNaturally(player.getLocation(), itemKey);
            }else {
                player.getInventory().addItem(itemKey);
            }
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("get-crate-key").replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
        }
        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("give-crate-key").replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
    }

    /**
     * Takes the amount from every online player through removeItem, which removes matching stacks
     * up to that total. A player holding fewer keys loses what they hold, but is still told the
     * full requested amount.
     */
    public void takeAllCrateKey(CommandSender sender, String crateId, int amount){
        if(!sender.hasPermission("magiccrates.admin")) {
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        Key key = crate.getKey();
        if(key.getKeyItem() == null) return;
        ItemStack itemKey = key.getKeyItem().clone();
        itemKey.setAmount(amount);
        for(Player player : Bukkit.getOnlinePlayers()){
            player.getInventory().removeItem(itemKey);
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("lost-crate-key").replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
        }
        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("take-crate-key").replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
    }

    /**
     * Single-target form of giveAllCrateKey. It uses the same empty-slot test to choose between
     * inventory and a drop, and returns silently when the crate has no key item.
     */
    public void giveCrateKey(CommandSender sender, Player target, String crateId, int amount){
        if(!sender.hasPermission("magiccrates.admin")) {
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        Key key = crate.getKey();
        if(key.getKeyItem() == null) return;
        ItemStack itemKey = key.getKeyItem().clone();
        itemKey.setAmount(amount);
        if(target.getInventory().firstEmpty() == -1){
            target.getWorld().dropItemNaturally(target.getLocation(), itemKey);
        }else {
            target.getInventory().addItem(itemKey);
        }
        target.sendMessage(plugin.prefix + plugin.getMessages().getString("get-crate-key").replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("give-crate-key").replace("%target%", target.getName()).replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
    }

    /**
     * Single-target form of takeAllCrateKey. The reply reports the requested amount whatever
     * removeItem actually found in the target's inventory.
     */
    public void takeCrateKey(CommandSender sender, Player target, String crateId, int amount){
        if(!sender.hasPermission("magiccrates.admin")) {
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            sender.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        Key key = crate.getKey();
        if(key.getKeyItem() == null) return;
        ItemStack itemKey = key.getKeyItem().clone();
        itemKey.setAmount(amount);
        target.getInventory().removeItem(itemKey);
        target.sendMessage(plugin.prefix + plugin.getMessages().getString("lost-crate-key").replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
        sender.sendMessage(plugin.prefix + plugin.getMessages().getString("take-crate-key").replace("%target%", target.getName()).replace("%key%", key.getKeyName()).replace("%quantity%", String.valueOf(amount)));
    }

    /**
     * Unlike addLocationCrate, the location id must already exist. This sets only its reward
     * point, at the admin's current position.
     */
    public void setRewardLocation(Player player, String crateId, String locationId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(!crate.getLocations().containsKey(locationId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("location-not-found"));
            return;
        }
        crate.getLocations().get(locationId).setRewardLocation(player.getLocation().clone());
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-reward-location").replace("%crate%", crate.getName()));
    }

    /**
     * The item in hand is cloned and checked for air before the crate is looked up, so an empty
     * hand is reported even for an unknown crate id.
     */
    public void setRewardItem(Player player, String crateId, String rewardId, String itemType){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        ItemStack itemStack = player.getInventory().getItemInMainHand().clone();
        if(itemStack.getType() == XMaterial.AIR.parseMaterial()){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-item-in-hand"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        // A missing reward is created with its id as its name and a chance of 25, the same default
        // chance loadCrates uses, and the add-reward message is sent before the item is applied.
        if(!crate.getItemRewards().containsKey(rewardId)){
            crate.getItemRewards().put(rewardId, new ItemReward(rewardId, rewardId, 25));
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("add-reward").replace("%crate%", crate.getName()).replace("%reward%", rewardId));
        }
        ItemReward itemReward = crate.getItemRewards().get(rewardId);
        // "item" adds the held item to the reward's item list, while "preview" sets the preview
        // item through setPreview. An unknown type sends itemreward-type-not-found, but a reward
        // created just above stays in the crate with no items.
        switch (itemType.toLowerCase()){
            case "item":
                itemReward.addItem(itemStack);
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-reward-item").replace("%crate%", crate.getName()).replace("%reward%", rewardId));
                break;
            case "preview":
                itemReward.setPreview(itemStack);
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-reward-preview").replace("%crate%", crate.getName()).replace("%reward%", rewardId));
                break;
            default:
                player.sendMessage(plugin.prefix + plugin.getMessages().getString("itemreward-type-not-found"));
                return;
        }
    }

    /**
     * Removes the reward entry by id. The reply uses the crate's display name and the reward id.
     */
    public void removeReward(Player player, String crateId, String rewardId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(!crate.getItemRewards().containsKey(rewardId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reward-not-found"));
            return;
        }
        crate.getItemRewards().remove(rewardId);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("remove-reward").replace("%crate%", crate.getName()).replace("%reward%", rewardId));
    }

    /**
     * The held item is passed with the crate id through the version's setKeyItem, and the returned
     * stack becomes the key item. loadCrates treats key items from files the same way, keyed by
     * the file name.
     */
    public void setKeyItem(Player player, String crateId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        ItemStack itemStack = player.getInventory().getItemInMainHand().clone();
        if(itemStack.getType() == XMaterial.AIR.parseMaterial()){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-item-in-hand"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        crate.getKey().setKeyItem(plugin.getVersion().setKeyItem(itemStack, crate.getId()));
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("set-key-item").replace("%crate%", crate.getName()));
    }

    /**
     * Refuses when the crate is already disabled, so the crate-disable message is only sent when
     * the state actually changes.
     */
    public void disableCrate(Player player, String crateId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(!crate.isEnabled()){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-already-disabled"));
            return;
        }
        crate.setEnabled(false);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-disable").replace("%crate%", crate.getName()));
    }

    /**
     * A crate is enabled only when it has a key item, at least one reward and at least one
     * location, and generateLocation returns non-null. All four checks send the same
     * crate-error-enable message, so the reply doesn't say which one failed.
     */
    public void enableCrate(Player player, String crateId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(crate.isEnabled()){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-already-enabled").replace("%crate%", crate.getName()));
            return;
        }
        if(crate.getKey().getKeyItem() == null) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-error-enable").replace("%crate%", crate.getName()));
            return;
        }
        if(crate.getItemRewards().size() == 0) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-error-enable").replace("%crate%", crate.getName()));
            return;
        }
        if(crate.getLocations().size() == 0) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-error-enable").replace("%crate%", crate.getName()));
            return;
        }
        // generateLocation is called here only as a test. Its result is not kept and enabling does
        // not depend on which location it picks.
        if(crate.generateLocation() == null) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-error-enable").replace("%crate%", crate.getName()));
            return;
        }
        crate.setEnabled(true);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-enable").replace("%crate%", crate.getName()));
    }

    /**
     * Opens the crate's reward inventory with one reward's preview in slot 8, the last slot of the
     * first row. createInventory is called before getInventory, the order this method and
     * previewCrateInvReward both rely on.
     */
    public void previewCrateReward(Player player, String crateId, String rewardId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        if(!crate.getItemRewards().containsKey(rewardId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("reward-not-found"));
            return;
        }
        ItemReward itemReward = crate.getItemRewards().get(rewardId);
        RewardInventory rewardInventory = crate.getCrateInventory().getClone();
        rewardInventory.createInventory();
        Inventory inventory = rewardInventory.getInventory();
        inventory.setItem(8, itemReward.getPreview());
        player.openInventory(inventory);
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("preview-reward").replace("%crate%", crate.getName()).replace("%reward%", rewardId));
    }

    /**
     * Shows the crate inventory with the first reward's preview in the crate's reward display
     * slot. For crates built by loadCrates, rewards come in a LinkedHashMap in file order, so the
     * first reward is the first one listed in the file.
     */
    public void previewCrateInvReward(Player player, String crateId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        RewardInventory rewardInventory = crate.getCrateInventory().getClone();
        rewardInventory.createInventory();
        Inventory inventory = rewardInventory.getInventory();
        ItemReward itemReward = null;
        // The loop exits after one step, which just takes the first value in iteration order, or
        // leaves null when the crate has no rewards.
        for(ItemReward reward : crate.getItemRewards().values()){
            itemReward = reward;
            break;
        }
        // With no rewards the inventory is still opened, only without a preview item in it.
        if(itemReward == null) {
            player.openInventory(inventory);
            return;
        }
        inventory.setItem(crate.getCrateInventory().getRewardDisplaySlot(), itemReward.getPreview());
        player.openInventory(inventory);
    }

    /**
     * Replaces the key item of the crate the player is editing, which is found through the crate
     * id stored on the player's editor inventory. The item is cloned before anything else runs,
     * and the player's cursor is cleared afterwards, so the key is taken from what the player was
     * carrying. The crate is then saved and the editor's items are redrawn.
     */
    public void changeKeyItem(Player player, ItemStack itemStack){
        if(itemStack == null) return;
        itemStack = itemStack.clone();
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrate(playerData.getEditorInventory().getCrateId());
        if(crate == null) return;
        Key key = crate.getKey();
        if(key == null) return;
        key.setKeyItem(plugin.getVersion().setKeyItem(itemStack, crate.getId()));
        player.setItemOnCursor(null);
        crate.save();
        playerData.getEditorInventory().setItems();
    }

    /**
     * Same flow as changeKeyItem, but the item goes through the version's setCrateItem and becomes
     * the crate's item. A null crate id lookup returns without any message.
     */
    public void changeCrateItem(Player player, ItemStack itemStack){
        if(itemStack == null) return;
        itemStack = itemStack.clone();
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrate(playerData.getEditorInventory().getCrateId());
        if(crate == null) return;
        crate.setItem(plugin.getVersion().setCrateItem(itemStack, crate.getId()));
        player.setItemOnCursor(null);
        crate.save();
        playerData.getEditorInventory().setItems();
    }

    /**
     * Sets the preview of the reward the player is editing, found through both the crate id and
     * the reward id held by the editor inventory. A missing crate or reward makes it return
     * quietly, with the cursor item left in place.
     */
    public void changePreviewItem(Player player, ItemStack itemStack){
        if(itemStack == null) return;
        itemStack = itemStack.clone();
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        PlayerData playerData = plugin.getManager().getPlayerData(player);
        Crate crate = plugin.getManager().getCrate(playerData.getEditorInventory().getCrateId());
        if(crate == null) return;
        ItemReward reward = crate.getItemReward(playerData.getEditorInventory().getRewardId());
        if(reward == null) return;
        reward.setPreview(itemStack);
        player.setItemOnCursor(null);
        crate.save();
        playerData.getEditorInventory().setItems();
    }

    /**
     * Writes the crate's current in-memory state through crate.save(), the same call the editor
     * item setters make after each change.
     */
    public void saveCrate(Player player, String crateId){
        if(!player.hasPermission("magiccrates.admin")) {
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("no-permission"));
            return;
        }
        if(!crates.containsKey(crateId)){
            player.sendMessage(plugin.prefix + plugin.getMessages().getString("crate-not-found"));
            return;
        }
        Crate crate = crates.get(crateId);
        crate.save();
        player.sendMessage(plugin.prefix + plugin.getMessages().getString("save-crate").replace("%id%", crateId));
    }

    /**
     * Returns null for an unknown sound id. Crate loading passes that null straight into
     * animations and rewards.
     */
    public Sound getSound(String sound){
        return sounds.get(sound);
    }

    /**
     * Returns null for any id that loadEditor did not register.
     */
    public EditorInventory getEditorInventory(String inventoryId){
        return editorInventories.get(inventoryId);
    }

    /**
     * Builds one editor menu per editor file and replaces the whole editorInventories map. Each
     * file yields a title, a row count, an optional paged area and a map of slots. A menu with
     * both paged-area bounds becomes a CratePaginationEditor; any other menu becomes a
     * CrateEditor.
     */
    public void loadEditor(){
        editorInventories.clear();
        // Ten files are mapped under fixed ids. HashMap iteration order is not defined, but each
        // menu is stored under its own id, so the build order does not matter.
        Map<String, FileCreator> fileCreators = new HashMap<>();
        fileCreators.put("main", new FileCreator(plugin, "editor/main"));
        fileCreators.put("crate_main", new FileCreator(plugin, "editor/crate/main"));
        fileCreators.put("crate_list", new FileCreator(plugin, "editor/crate/list"));
        fileCreators.put("rewards_list", new FileCreator(plugin, "editor/crate/rewards_list"));
        fileCreators.put("rewards_main", new FileCreator(plugin, "editor/crate/rewards_main"));
        fileCreators.put("rewards_preview", new FileCreator(plugin, "editor/crate/rewards_preview"));
        fileCreators.put("animations_list", new FileCreator(plugin, "editor/crate/animations_list"));
        fileCreators.put("animations_main", new FileCreator(plugin, "editor/crate/animations_main"));
        fileCreators.put("locations_list", new FileCreator(plugin, "editor/crate/locations_list"));
        fileCreators.put("key_main", new FileCreator(plugin, "editor/crate/key_main"));
        for(Map.Entry<String, FileCreator> entry : fileCreators.entrySet()) {
            FileCreator fileCreator = entry.getValue();
            String inventoryId = entry.getKey();
            // Defaults are an empty title and one row. The value -1 marks a missing bound, so a
            // file with no template section at all yields a plain CrateEditor.
            String title = "";
            int rows = 1;
            int slotStart = -1;
            int slotEnd = -1;
            List<Integer> exceptions = new ArrayList<>();
            Map<Integer, EditorSlot> slots = new HashMap<>();
            if(fileCreator.contains("title"))
                title = fileCreator.getString("title");
            if(fileCreator.contains("rows"))
                rows = fileCreator.getInt("rows");
            // The four template sections are read in the order crate, reward, animation, location,
            // and each overwrites what came before. A file with reward-template slot-start 10 and
            // location-template slot-start 19 ends with 19, and bounds from two different
            // templates can end up mixed.
            if(fileCreator.contains("crate-template.slot-start"))
                slotStart = fileCreator.getInt("crate-template.slot-start");
            if(fileCreator.contains("crate-template.slot-end"))
                slotEnd = fileCreator.getInt("crate-template.slot-end");
            if(fileCreator.contains("crate-template.exceptions"))
                exceptions = fileCreator.getIntegerList("crate-template.exceptions");
            if(fileCreator.contains("reward-template.slot-start"))
                slotStart = fileCreator.getInt("reward-template.slot-start");
            if(fileCreator.contains("reward-template.slot-end"))
                slotEnd = fileCreator.getInt("reward-template.slot-end");
            if(fileCreator.contains("reward-template.exceptions"))
                exceptions = fileCreator.getIntegerList("reward-template.exceptions");
            if(fileCreator.contains("animation-template.slot-start"))
                slotStart = fileCreator.getInt("animation-template.slot-start");
            if(fileCreator.contains("animation-template.slot-end"))
                slotEnd = fileCreator.getInt("animation-template.slot-end");
            if(fileCreator.contains("animation-template.exceptions"))
                exceptions = fileCreator.getIntegerList("animation-template.exceptions");

            if(fileCreator.contains("location-template.slot-start"))
                slotStart = fileCreator.getInt("location-template.slot-start");
            if(fileCreator.contains("location-template.slot-end"))
                slotEnd = fileCreator.getInt("location-template.slot-end");
            if(fileCreator.contains("location-template.exceptions"))
                exceptions = fileCreator.getIntegerList("location-template.exceptions");
            if(fileCreator.contains("slots")){
                for(String key : fileCreator.getConfigurationSection("slots").getKeys(false)){
                    // Defaults for each slot entry. An entry with no item section still becomes an
                    // EditorSlot with a null item and a slot of -1 unless set.
                    ItemStack item = null;
                    int slot = -1;
                    EditorInventoryType actionType = null;
                    if(fileCreator.contains("slots."+key+".item")){
                        String name = "";
                        List<String> lore = null;
                        boolean unbreakable = false;
                        boolean glow = false;
                        boolean hideAttributes = false;
                        int modelData = -1;
                        if(fileCreator.contains("slots."+key+".item.display")) {
                            name = fileCreator.getString("slots."+key+".item.display");
                            // When ItemsAdder is present, font image placeholders in the display
                            // name are replaced before the name is applied.
                            if (plugin.existItemsAdder()) {
                                name = plugin.getItemsAdder().replaceFontImages(name);
                            }
                        }
                        if(fileCreator.contains("slots."+key+".item.material")) {
                            String material = fileCreator.getString("slots."+key+".item.material");
                            // XMaterial.valueOf throws IllegalArgumentException for an unknown
                            // name. The entry is then logged and skipped entirely, so no slot is
                            // created for it.
                            try{
                                item = XMaterial.valueOf(material.toUpperCase()).parseItem();
                            }catch (IllegalArgumentException exception){
                                plugin.getLogger().info("Item Material '" + material + "' in Editor Item '" + key + "' Not Found!");
                                continue;
                            }
                        }
                        if(fileCreator.contains("slots."+key+".item.lore")) {
                            lore = fileCreator.getStringList("slots."+key+".item.lore");
                            // The replaced lines are written back into the same list, so the lore
                            // set on the item below already has its font images resolved.
                            if(plugin.existItemsAdder()){
                                List<String> replacedLore = new ArrayList<>();
                                for(String line : lore)
                                    replacedLore.add(plugin.getItemsAdder().replaceFontImages(line));
                                lore.clear();
                                lore.addAll(replacedLore);
                            }
                        }
                        if(fileCreator.contains("slots."+key+".item.glow"))
                            glow = fileCreator.getBoolean("slots."+key+".item.glow");
                        if(fileCreator.contains("slots."+key+".item.hide-attributes"))
                            hideAttributes = fileCreator.getBoolean("slots."+key+".item.hide-attributes");
                        if(fileCreator.contains("slots."+key+".item.unbreakable"))
                            unbreakable = fileCreator.getBoolean("slots."+key+".item.unbreakable");
                        if(fileCreator.contains("slots."+key+".item.modeldata"))
                            modelData = fileCreator.getInt("slots."+key+".item.modeldata");
                        // An item-adder id replaces any material item and resets modelData to -1,
                        // so a modeldata value in the file is never applied to an ItemsAdder item.
                        // A missing plugin or an unknown id skips the entry.
                        if(fileCreator.contains("slots."+key+".item.item-adder")){
                            if(!plugin.existItemsAdder()) {
                                plugin.getLogger().info("Item Adder plugin Not Found in Editor Item '" + key + "'");
                                continue;
                            }
                            String id = fileCreator.getString("slots."+key+".item.item-adder");
                            ItemStack customItem = plugin.getItemsAdder().getCustomItemStack(id);
                            if(customItem == null) {
                                plugin.getLogger().info("IA Item: '" + id + "' Not Found in Editor Item '" + key + "'");
                                continue;
                            }
                            item = customItem.clone();
                            modelData = -1;
                        }
                        // Reached only inside an item section. An entry whose item section gives
                        // neither a material nor an item-adder item is dropped here, unlike an
                        // entry that has no item section.
                        if (item == null) continue;

                        ItemMeta itemMeta = item.getItemMeta();
                        // The display name is always set, as "" when no display key exists, and
                        // lore stays null when no lore key exists.
                        itemMeta.setDisplayName(name);
                        itemMeta.setLore(lore);
                        if (glow) {
                            // Glow is an unbreaking level 1 enchantment added with
                            // addUnsafeEnchantment, with HIDE_ENCHANTS so only the glint shows.
                            item.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
                            itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        }

                        if (hideAttributes) {
                            itemMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES,
                                    ItemFlag.HIDE_DYE,
                                    ItemFlag.HIDE_UNBREAKABLE);
                        }
                        itemMeta.setUnbreakable(unbreakable);
                        // -1 means no custom model data, so the item's own model data is left
                        // alone.
                        if (modelData != -1) {
                            itemMeta.setCustomModelData(modelData);
                        }
                        item.setItemMeta(itemMeta);
                    }
                    if(fileCreator.contains("slots."+key+".slot"))
                        slot = fileCreator.getInt("slots."+key+".slot");
                    // An action type that is not an EditorInventoryType constant logs and skips
                    // the entry. A missing type leaves actionType null.
                    if(fileCreator.contains("slots."+key+".type")) {
                        String actionTypeString = fileCreator.getString("slots." + key + ".type");
                        try {
                            actionType = EditorInventoryType.valueOf(actionTypeString.toUpperCase());
                        } catch (IllegalArgumentException exception) {
                            plugin.getLogger().info("Action Type '" + actionTypeString + "' in Editor Item '" + key + "' Not Found!");
                            continue;
                        }
                    }
                    // Slots are keyed by slot number, so a later entry with the same number
                    // replaces an earlier one, and all entries without a slot key share -1 so only
                    // the last of them is kept.
                    slots.put(slot, new EditorSlot(key, item, slot, actionType));
                }
            }
            // Both bounds must be set for a paged menu. exceptions stays an empty list when no
            // template lists any.
            if(slotStart != -1 && slotEnd != -1){
                editorInventories.put(inventoryId, new CratePaginationEditor(inventoryId, title, rows, slots, slotStart, slotEnd, exceptions));
            }else{
                editorInventories.put(inventoryId, new CrateEditor(inventoryId, title, rows, slots));
            }
        }
    }

    /**
     * Clears and refills the black list from config. Call it after config changes, as reload does,
     * since hasInBlackWorld only reads these cached values.
     */
    public void loadBlackList(){
        blackListedWorlds.clear();
        FileCreator config = plugin.getConfig();
        enabledBlackList = config.getBoolean("black-list.enabled");
        for(String world : config.getStringListWF("black-list.worlds")){
            blackListedWorlds.put(world, Bukkit.getWorld(world));
        }
    }

    /**
     * Replaces every sound from the config's "sounds" section, which must exist. Volume and pitch
     * are read as strings and parsed, so "0.8" becomes 0.8f.
     */
    public void loadSounds(){
        sounds.clear();
        FileCreator config = plugin.getConfig();
        for(String soundId : config.getConfigurationSection("sounds").getKeys(false)){
            String sound = config.getString("sounds."+soundId+".sound");
            // A volume or pitch that is not a number makes parseFloat throw NumberFormatException,
            // which ends the load with only the sounds read so far in the map.
            float volume = Float.parseFloat(config.getString("sounds."+soundId+".volume"));
            float pitch = Float.parseFloat(config.getString("sounds."+soundId+".pitch"));
            sounds.put(soundId, new Sound(soundId, sound, volume, pitch));
        }
    }

    /**
     * Returns a new list of the current crates, so callers can iterate it while the map changes,
     * unlike getCrates.
     */
    public List<Crate> getCrateList() {
        return new ArrayList<>(crates.values());
    }

    /**
     * Rebuilds every crate from its file. Each old crate gets unloadCrateLocations before the map
     * is cleared. Defaults are built first, then any section present in the file replaces them,
     * and the crate class is chosen last by the meg and ia flags. The count logs only crates that
     * pass the Items Adder model check.
     */
    public void loadCrates(){
        for(Crate crate : crates.values()){
            crate.unloadCrateLocations();
        }
        crates.clear();
        int count = 0;
        // The file name is the crate id. Null files and files without a "name" key are skipped
        // before counting and are not logged.
        for(FileCreator file : plugin.getFileCrates().getFiles().values()){
            if(file == null) continue;
            String name = file.getString("name");
            if(name == null) continue;

            boolean physical = false;
            // The default crate item and key are built from the name and file id. A "key" section
            // in the file throws this default key away and builds a new one.
            ItemStack item = Utils.defaultCrate(name, file.getName());
            Key key = new Key("§6Key " + name);
            key.setKeyItem(Utils.defaultKey(key.getKeyName(), file.getName()));
            boolean meg = false;
            boolean ia = false;
            String model = "";
            Map<String, Animation> animations = new HashMap<>();
            Map<String, ItemReward> rewards = new LinkedHashMap<>();
            Map<String, Locations> locations = new HashMap<>();
            boolean randomLocations = false;
            Locations currentLocation = null;
            int reRolls = 0;
            RewardInventory rewardInventory = new RewardInventory();
            RewardPrevInventory rewardPrevInventory = new RewardPrevInventory();
            boolean enabled = false;
            List<String> joinCommands = new ArrayList<>();
            List<String> exitCommands = new ArrayList<>();
            boolean skipAnimation = false;
            List<CrateLocation> crateLocations = new ArrayList<>();
            Reward reward = new Reward();
            // These default sounds only survive when the file has no item-reward section. That
            // section builds a new Reward whose sounds stay null unless sound and sort-sound are
            // given.
            reward.setSortSound(getSound("sort_reward"));
            reward.setSound(getSound("item_reward"));
            if(file.contains("enabled")){
                enabled = file.getBoolean("enabled");
            }
            if(file.contains("physical")){
                physical = file.getBoolean("physical");
            }
            if(file.contains("item")){
                item = file.getItemStack("item");
            }
            // keyName falls back to "Simple Key". Without key.item, keyItem stays null, so
            // enableCrate refuses the crate and the give and take key commands return without a
            // reply.
            if(file.contains("key")){
                String keyName = "Simple Key";
                ItemStack keyItem = null;
                if(file.contains("key.name")){
                    if(plugin.existAdventure()){
                        keyName = plugin.getAdventureAPI().legacyComponent(file.getString("key.name"));
                    }else{
                        keyName = file.getString("key.name");
                    }
                }
                if(file.contains("key.item")){
                    keyItem = file.getItemStack("key.item");
                    if(keyItem != null){
                        // The file key item goes through the same version setKeyItem step as the
                        // setKeyItem command, with the file name as the crate id.
                        keyItem = plugin.getVersion().setKeyItem(keyItem, file.getName());
                    }
                }
                key = new Key(keyName, keyItem);
            }
            if(file.contains("ia")){
                ia = file.getBoolean("ia");
            }
            if(file.contains("meg")){
                meg = file.getBoolean("meg");
            }
            if(file.contains("model")){
                model = file.getString("model");
            }
            // meg wins over ia, because ia is forced false here. For Model Engine, a missing
            // plugin or model is only logged and the crate still loads.
            if(meg){
                ia = false;
                if(!plugin.existModelEngine()){
                    plugin.getLogger().info("Model Engine plugin Not Found in Crate '" + file.getName() + "'");
                }else{
                    if(!plugin.getModelEngine().existModel(model)){
                        plugin.getLogger().info("Model MEG '" + model + "' Not Found in Crate '" + file.getName() + "'");
                    }
                }
            }
            // For Items Adder, a missing plugin is only logged, but an unknown model skips the
            // crate with continue, before it is counted or stored.
            if(ia){
                if(!plugin.existItemsAdder()){
                    plugin.getLogger().info("Items Adder plugin Not Found in Crate '" + file.getName() + "'");
                }else{
                    if(!plugin.getItemsAdder().existModel(model)){
                        plugin.getLogger().info("Model IA '" + model + "' Not Found in Crate '" + name + "'");
                        continue;
                    }
                }
            }
            // Counted only once the Items Adder model check above has let the crate through.
            count++;
            if(file.contains("random-location")){
                randomLocations = file.getBoolean("random-location");
            }
            // Each placed location string becomes a CrateLocation of the same kind as the crate,
            // with meg checked before ia and default last.
            if(file.contains("crate-locations")){
                for(String location : file.getStringList("crate-locations")){
                    if(meg){
                        crateLocations.add(new CrateLocationMeg(Utils.convertStringToLocation(location)));
                        continue;
                    }
                    if(ia){
                        crateLocations.add(new CrateLocationIA(Utils.convertStringToLocation(location)));
                        continue;
                    }
                    crateLocations.add(new CrateLocationDefault(Utils.convertStringToLocation(location)));
                }
            }
            if(file.contains("locations")){
                for(String loc : file.getConfigurationSection("locations").getKeys(false)){
                    Location crateLoc = null, playerLoc = null, rewardLoc = null;
                    if(file.contains("locations."+loc+".crate")){
                        crateLoc = Utils.convertStringToLocation(file.getString("locations."+loc+".crate"));
                    }
                    if(file.contains("locations."+loc+".player")){
                        playerLoc = Utils.convertStringToLocation(file.getString("locations."+loc+".player"));
                    }
                    if(file.contains("locations."+loc+".reward")){
                        rewardLoc = Utils.convertStringToLocation(file.getString("locations."+loc+".reward"));
                    }
                    locations.put(loc, new Locations(loc, crateLoc, playerLoc, rewardLoc));
                }
            }
            // An id that is not among the loaded locations leaves currentLocation null.
            if(file.contains("default-location")){
                currentLocation = locations.get(file.getString("default-location"));
            }
            // Each animation defaults to in, out and speed of 1, duration 0, no loop, and no
            // commands. A sound id unknown to getSound gives a null sound.
            if(file.contains("animations")){
                for(String animation : file.getConfigurationSection("animations").getKeys(false)){
                    String id = "";
                    String animationName = "";
                    double duration = 0;
                    int in = 1;
                    int out = 1;
                    double speed = 1;
                    boolean loop = false;
                    Sound sound = null;
                    List<String> commands = new ArrayList<>();
                    if(file.contains("animations."+animation+".model-animation-id")){
                        id = file.getString("animations."+animation+".model-animation-id");
                    }
                    if(file.contains("animations."+animation+".name")){
                        animationName = file.getString("animations."+animation+".name");
                    }
                    if(file.contains("animations."+animation+".duration")){
                        duration = file.getDouble("animations."+animation+".duration");
                    }
                    if(file.contains("animations."+animation+".in")){
                        in = file.getInt("animations."+animation+".in");
                    }
                    if(file.contains("animations."+animation+".out")){
                        out = file.getInt("animations."+animation+".out");
                    }
                    if(file.contains("animations."+animation+".speed")){
                        speed = file.getDouble("animations."+animation+".speed");
                    }
                    if(file.contains("animations."+animation+".loop")){
                        loop = file.getBoolean("animations."+animation+".loop");
                    }
                    if(file.contains("animations."+animation+".sound")){
                        sound = getSound(file.getString("animations."+animation+".sound"));
                    }
                    if(file.contains("animations."+animation+".commands")){
                        commands = file.getStringList("animations."+animation+".commands");
                    }
                    // Same meg, then ia, then default order as the crate class chosen below, so
                    // animations always match the crate kind.
                    if(meg){
                        animations.put(animation, new AnimationMeg(animation, animationName, id, in, out, speed, loop, duration, sound, commands));
                        continue;
                    }
                    if(ia){
                        animations.put(animation, new AnimationIA(animation, animationName, id, in, out, speed, loop, duration, sound, commands));
                        continue;
                    }
                    animations.put(animation, new AnimationDefault(animation, animationName, id, in, out, speed, loop, duration, sound, commands));
                }
            }
            if(file.contains("re-rolls")){
                reRolls = file.getInt("re-rolls");
            }
            if(file.contains("skip-animation")){
                skipAnimation = file.getBoolean("skip-animation");
            }
            if(file.contains("join-commands")){
                joinCommands = file.getStringList("join-commands");
            }
            if(file.contains("exit-commands")){
                exitCommands = file.getStringList("exit-commands");
            }
            // Defaults: show after 1, force 0.5, sort interval 10 and duration 60, with the LAUNCH
            // animation.
            if(file.contains("item-reward")){
                Location rewardLocation = null;
                int timeToShowReward = 1;
                float forceReward = 0.5f;
                int sortInterval = 10;
                int sortDuration = 60;
                Sound rewardSound = null;
                Sound sortSound = null;
                AnimationReward rewardAnimation = AnimationReward.LAUNCH;
                if(file.contains("item-reward.location")){
                    rewardLocation = Utils.convertStringToLocation(file.getString("item-reward.location"));
                }
                if(file.contains("item-reward.time-to-show")){
                    timeToShowReward = file.getInt("item-reward.time-to-show");
                }
                if(file.contains("item-reward.force")){
                    forceReward = (float) file.getDouble("item-reward.force");
                }
                if(file.contains("item-reward.sort-interval")){
                    sortInterval = file.getInt("item-reward.sort-interval");
                }
                if(file.contains("item-reward.sort-duration")){
                    sortDuration = file.getInt("item-reward.sort-duration");
                }
                if(file.contains("item-reward.sound")){
                    rewardSound = getSound(file.getString("item-reward.sound"));
                }
                if(file.contains("item-reward.sort-sound")){
                    sortSound = getSound(file.getString("item-reward.sort-sound"));
                }
                // An unknown animation name only logs, and LAUNCH is kept rather than the crate
                // being skipped.
                if(file.contains("item-reward.animation")){
                    String animationItem = file.getString("item-reward.animation");
                    try{
                        rewardAnimation = AnimationReward.valueOf(animationItem.toUpperCase());
                    }catch (IllegalArgumentException exception){
                        plugin.getLogger().info("Animation Reward '" + animationItem + "' Not Found in Crate '" + file.getName() + "'");
                    }
                }
                reward = new Reward(timeToShowReward, forceReward, rewardAnimation, rewardSound, sortSound, rewardLocation, sortInterval, sortDuration);
            }

            // Rewards go into a LinkedHashMap in file order. A reward without a chance key gets
            // 25.
            if(file.contains("rewards")){
                for(String rewardId : file.getConfigurationSection("rewards").getKeys(false)){
                    String rewardName = "";
                    double chance = 25;
                    ItemStack itemPreview = null;
                    String previewName = "";
                    List<ItemStack> items = new ArrayList<>();
                    List<String> commands = new ArrayList<>();
                    List<String> messages = new ArrayList<>();
                    List<String> broadcast = new ArrayList<>();
                    if(file.contains("rewards."+rewardId+".name")){
                        if(plugin.existAdventure()){
                            rewardName = plugin.getAdventureAPI().legacyComponent(file.getString("rewards."+rewardId+".name"));
                        }else {
                            rewardName = file.getString("rewards."+rewardId+".name");
                        }
                    }
                    // previewName is taken from the preview item's display name and stays "" when
                    // the item has no meta or no display name.
                    if(file.contains("rewards."+rewardId+".item-preview")){
                        itemPreview = file.getItemStack("rewards."+rewardId+".item-preview");
                        if(itemPreview != null){
                            ItemMeta itemMeta = itemPreview.getItemMeta();
                            if(itemMeta != null && itemMeta.hasDisplayName()){
                                previewName = itemMeta.getDisplayName();
                            }
                        }
                    }
                    if(file.contains("rewards."+rewardId+".items")){
                        // The list from the file is cast to List<ItemStack> without checking its
                        // elements.
                        items = (List<ItemStack>) file.getList("rewards."+rewardId+".items");
                    }
                    if(file.contains("rewards."+rewardId+".chance")){
                        chance = file.getDouble("rewards."+rewardId+".chance");
                    }
                    if(file.contains("rewards."+rewardId+".win.commands")){
                        commands = file.getStringList("rewards."+rewardId+".win.commands");
                    }
                    if(file.contains("rewards."+rewardId+".win.messages")){
                        messages = file.getStringList("rewards."+rewardId+".win.messages");
                    }
                    if(file.contains("rewards."+rewardId+".win.broadcast")){
                        broadcast = file.getStringList("rewards."+rewardId+".win.broadcast");
                    }
                    ItemReward itemReward = new ItemReward(rewardId, rewardName, itemPreview, items, chance, commands, messages, broadcast);
                    itemReward.setPreviewName(previewName);
                    rewards.put(rewardId, itemReward);
                }
            }
            // The title goes through the Adventure legacyComponent conversion when Adventure is
            // present. A missing reward-display-slots key leaves an empty list.
            if(file.contains("inventory")){
                String title;
                if(plugin.existAdventure()) {
                    title = plugin.getAdventureAPI().legacyComponent(file.getString("inventory.title"));
                }else{
                    title = file.getString("inventory.title");
                }
                List<Integer> rewardDisplaySlot = new ArrayList<>();
                if(file.contains("inventory.reward-display-slots")) {
                    rewardDisplaySlot = file.getIntegerList("inventory.reward-display-slots");
                }
                int rows = file.getInt("inventory.rows");
                rewardInventory = new RewardInventory(title, rows, rewardDisplaySlot);
            }
            // This section must contain an "items" subsection. Slot entries without a slot number
            // are stored at -1, and entries sharing a slot number overwrite each other.
            if(file.contains("inventory-reward-preview")){
                String title;
                if(plugin.existAdventure()) {
                    title = plugin.getAdventureAPI().legacyComponent(file.getString("inventory-reward-preview.title"));
                }else{
                    title = file.getString("inventory-reward-preview.title");
                }
                int rows = file.getInt("inventory-reward-preview.rows");
                List<Integer> slotsToShow = file.getIntegerList("inventory-reward-preview.slots-to-show");
                Map<Integer, Slot> slots = new HashMap<>();
                for(String slotId : file.getConfigurationSection("inventory-reward-preview.items").getKeys(false)){
                    ItemStack slotItem = file.getItemStack("inventory-reward-preview.items."+slotId+".item");
                    int slot = -1;
                    if(file.contains("inventory-reward-preview.items."+slotId+".slot")){
                        slot = file.getInt("inventory-reward-preview.items."+slotId+".slot");
                    }
                    slots.put(slot, new Slot(slotId, slotItem, slot));
                }
                rewardPrevInventory = new RewardPrevInventory(title, rows, slots, slotsToShow);
            }
            // CrateMeg and CrateIA receive the model name, while CrateDefault does not. All three
            // receive the crate file itself.
            if(meg){
                crates.put(file.getName(), new CrateMeg(file.getName(), name, enabled, item, key, rewards, locations, model, animations, randomLocations, file, currentLocation, reRolls, rewardInventory, rewardPrevInventory, reward, crateLocations, physical, joinCommands, exitCommands, skipAnimation));
                continue;
            }
            if(ia){
                crates.put(file.getName(), new CrateIA(file.getName(), name, enabled, item, key, rewards, locations, model, animations, randomLocations, file, currentLocation, reRolls, rewardInventory, rewardPrevInventory, reward, crateLocations, physical, joinCommands, exitCommands, skipAnimation));
                continue;
            }
            crates.put(file.getName(), new CrateDefault(file.getName(), name, enabled, item, key, rewards, locations, animations, randomLocations, file, currentLocation, reRolls, rewardInventory, rewardPrevInventory, reward, crateLocations, physical, joinCommands, exitCommands, skipAnimation));
        }
        // Reports the count of crates let through the Items Adder model check, whether or not they
        // are enabled.
        plugin.getLogger().info(count + " crates have been registered.");
    }

    public BossBars getBossBars() {
        return bossBars;
    }

    public Map<UUID, PlayerData> getPlayers() {
        return players;
    }

    /**
     * Joins sound ids with ", " in HashMap iteration order, which is not sorted. It returns ""
     * when no sounds are loaded.
     */
    public String getSoundsFormat(){
        List<String> soundList = new ArrayList<>();
        for(Sound sound : sounds.values()){
            soundList.add(sound.getId());
        }
        return String.join(", ", soundList);
    }

    /**
     * Returns the value cached at construction or by the last reload, not a fresh read of the
     * config.
     */
    public boolean isCratePhysicMessage() {
        return cratePhysicMessage;
    }
}
