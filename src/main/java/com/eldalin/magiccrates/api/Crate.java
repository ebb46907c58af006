/*
 * Defines the shared state and behaviour of a crate: its rewards, animations, named location sets,
 * placed crate blocks, join and exit commands, and persisted settings, with MEG, IA and default
 * variants chosen by two flags. An instance serves one player through a stored UUID, and the
 * reward flow runs through it. sortRewardAnimation cycles the shown reward on the server
 * scheduler, sortReward draws the final one by weighted chance into currentItemReward, and
 * giveReward then sends that reward's messages, broadcasts and commands. Animations are played as
 * clones of templates kept by id, and requests that arrive while one is running are queued. save
 * writes every setting back through the FileCreator, while toggleIAMeg and getClone build new
 * instances of the matching subclass.
 */
package com.eldalin.magiccrates.api;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.cache.ItemReward;
import com.eldalin.magiccrates.cache.Locations;
import com.eldalin.magiccrates.cache.PlayerData;
import com.eldalin.magiccrates.cache.RewardInventory;
import com.eldalin.magiccrates.cache.RewardPrevInventory;
import com.eldalin.magiccrates.cache.Slot;
import com.eldalin.magiccrates.cache.animations.AnimationDefault;
import com.eldalin.magiccrates.cache.animations.AnimationIA;
import com.eldalin.magiccrates.cache.animations.AnimationMeg;
import com.eldalin.magiccrates.cache.crates.CrateDefault;
import com.eldalin.magiccrates.cache.crates.CrateIA;
import com.eldalin.magiccrates.cache.crates.CrateMeg;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationDefault;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationIA;
import com.eldalin.magiccrates.cache.crates.locations.CrateLocationMeg;
import com.eldalin.magiccrates.files.FileCreator;
import com.eldalin.magiccrates.utils.Utils;
import com.google.common.collect.Iterables;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Base for the MEG, IA and default crate types; subclasses supply model spawning and removal and
 * how a player places a crate block, while the meg and ia flags decide which concrete Animation
 * and CrateLocation types addAnimation and addCrateLocation build.
 */
public abstract class Crate {
    protected final String id;
    protected String name;
    protected Key key;
    protected final Map<String, ItemReward> itemRewards;
    /**
     * Animation templates by id; playAnimation never starts these directly, only clones of them.
     */
    protected final Map<String, Animation> animations;
    protected final Map<String, Locations> locations;
    protected List<String> joinCommands;
    protected List<String> exitCommands;
    /**
     * Clones of animations requested while currentAnimation was still running, kept in request
     * order by the LinkedHashSet; stopAllAnimations is the only method here that empties it.
     */
    protected final Set<Animation> queueAnim;
    protected Animation currentAnimation;
    protected Locations defaultLocation;
    /**
     * Location set picked most recently by getRandomLocation, or else the default one; private, so
     * subclasses read it through getCurrentLocation.
     */
    private Locations currentLocation;
    /**
     * Reward currently shown or won: sortRewardAnimation steps it through the rewards, sortReward
     * overwrites it with the drawn one, and giveReward pays that one out.
     */
    protected ItemReward currentItemReward;
    protected String model;
    protected boolean meg;
    protected boolean ia;
    protected boolean randomLocations;
    /**
     * Re-roll count; a crate built from just an id starts at 1, and the increase and decrease
     * methods change it with no bound checked here.
     */
    protected int reRolls;
    protected FileCreator fileCreator;
    /**
     * UUID of the player this instance serves; getPlayer resolves it on each call, so an offline
     * player yields null and the player-facing methods then return early.
     */
    protected UUID uniqueId;
    protected final Reward reward;
    protected RewardInventory rewardInventory;
    protected RewardPrevInventory rewardPrevInventory;
    protected boolean enabled;
    /**
     * Placed crate blocks in the world; save writes their locations as a list under
     * crate-locations.
     */
    protected final List<CrateLocation> crateLocations;
    protected ItemStack item;
    protected boolean physical;
    protected boolean skipAnimation;

    /**
     * Rebuilds a crate as another variant, as toggleIAMeg uses it. Most fields, including the
     * reward map, location sets, key, reward settings and inventories, are the same objects as the
     * source's, while animations and crate locations go into fresh collections. meg and ia are
     * assigned before the loops below, so addAnimation and addCrateLocation convert each entry to
     * the type those flags select.
     */
    public Crate(Crate crate) {
        this.id = crate.id;
        this.name = crate.name;
        this.item = crate.item;
        this.key = crate.key;
        this.itemRewards = crate.itemRewards;
        this.locations = crate.locations;
        this.queueAnim = crate.queueAnim;
        this.currentAnimation = crate.currentAnimation;
        this.defaultLocation = crate.defaultLocation;
        this.currentLocation = defaultLocation;
        this.currentItemReward = crate.currentItemReward;
        this.model = crate.model;
        this.meg = crate.meg;
        this.ia = crate.ia;
        this.randomLocations = crate.randomLocations;
        this.reRolls = crate.reRolls;
        this.fileCreator = crate.fileCreator;
        this.uniqueId = crate.uniqueId;
        this.reward = crate.reward;
        this.rewardInventory = crate.rewardInventory;
        this.rewardPrevInventory = crate.rewardPrevInventory;
        this.enabled = crate.enabled;
        this.crateLocations = new ArrayList<>();
        this.animations = new HashMap<>();
        this.physical = crate.physical;
        this.joinCommands = crate.joinCommands;
        this.exitCommands = crate.exitCommands;
        this.skipAnimation = crate.skipAnimation;
        for(Animation anim : crate.getAnimations().values())
            addAnimation(anim);
        // removeModel is called on each source location before it is re-added as the new type; for
        // MEG and IA, addCrateLocation then spawns the new location's own model.
        for(CrateLocation crateLocation : crate.getCrateLocations()) {
            crateLocation.removeModel();
            addCrateLocation(crateLocation);
        }
    }

    /**
     * Creates a new, disabled crate from an id alone: the display name is the capitalized id, the
     * model is magic_crate, reRolls is 1, random locations, physical and skip-animation are off,
     * and there is no item or default location yet. The key item and crate item are then filled
     * with Utils defaults, which rely on the key name and name that the delegated constructor has
     * already set.
     */
    public Crate(String id, FileCreator fileCreator) {
        this(id, Utils.capitalize(id), false, null, new Key("§6Key " + Utils.capitalize(id)), new HashMap<>(), new HashMap<>(), "magic_crate", new HashMap<>(), false, fileCreator, null, 1, new RewardInventory(), new RewardPrevInventory(), new Reward(), new ArrayList<>(), false, new ArrayList<>(), new ArrayList<>(), false);
        key.setKeyItem(Utils.defaultKey(key.getKeyName(), id));
        setItem(Utils.defaultCrate(name, id));
    }

    /**
     * Main constructor, used for loading and by getClone. The animations and both inventories get
     * their link to this crate first, and meg and ia always start false here. Crate location setup
     * (crate link, metadata, model spawn) is handed to a main-thread task on the next server tick,
     * so it runs after this constructor has returned.
     */
    public Crate(String id, String name, boolean enabled, ItemStack item, Key key, Map<String, ItemReward> itemRewards, Map<String, Locations> locations, String model, Map<String, Animation> animations, boolean randomLocations, FileCreator fileCreator, Locations defaultLocation, int reRolls, RewardInventory rewardInventory, RewardPrevInventory rewardPrevInventory, Reward reward, List<CrateLocation> crateLocations, boolean physical, List<String> joinCommands, List<String> exitCommands, boolean skipAnimation) {
        animations.values().forEach(f -> f.setCrate(this));
        if(rewardInventory != null)
            rewardInventory.setCrate(this);
        if(rewardPrevInventory != null)
            rewardPrevInventory.setCrate(this);
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.item = item;
        this.key = key;
        this.itemRewards = itemRewards;
        this.locations = locations;
        this.model = model;
        this.meg = false;
        this.ia = false;
        this.animations = animations;
        this.randomLocations = randomLocations;
        this.queueAnim = new LinkedHashSet<>();
        this.fileCreator = fileCreator;
        this.defaultLocation = defaultLocation;
        this.currentLocation = defaultLocation;
        this.reRolls = reRolls;
        this.rewardInventory = rewardInventory;
        this.rewardPrevInventory = rewardPrevInventory;
        this.reward = reward;
        this.crateLocations = crateLocations;
        this.joinCommands = joinCommands;
        this.exitCommands = exitCommands;
        this.skipAnimation = skipAnimation;
        // A null list, as getClone passes, skips the scheduled location setup entirely.
        if(this.crateLocations != null)
            Bukkit.getServer().getScheduler().runTask(MagicCrates.getInstance(), () -> this.crateLocations.forEach(l -> {
                l.setCrate(this);
                l.setMetadata();
                l.spawnModel();
            }));
        this.physical = physical;
    }

    public String getId() {
        return id;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public Map<String, ItemReward> getItemRewards() {
        return itemRewards;
    }

    public List<String> getJoinCommands() {
        return joinCommands;
    }

    public List<String> getExitCommands() {
        return exitCommands;
    }

    public boolean isSkipAnimation() {
        return skipAnimation;
    }

    public void toggleSkipAnimation(){
        this.skipAnimation = !skipAnimation;
    }

    public ItemReward getItemReward(String id) {
        return itemRewards.get(id);
    }

    /**
     * Any reward already stored under the same id is replaced by a new empty one.
     */
    public void addItemReward(String id) {
        itemRewards.put(id, new ItemReward(id));
    }

    /**
     * The copy is built for this crate, as the MEG, IA or default location type according to this
     * crate's flags, not the argument's type. MEG and IA copies spawn their model right away; the
     * default copy does not.
     */
    public void addCrateLocation(CrateLocation crateLocation) {
        // meg is tested before ia, so if both flags were set the MEG type would be built.
        if(meg) {
            CrateLocationMeg crateLocationMeg = new CrateLocationMeg(this, crateLocation.getLocation());
            crateLocationMeg.spawnModel();
            crateLocations.add(crateLocationMeg);
            return;
        }
        if(ia) {
            CrateLocationIA crateLocationIA = new CrateLocationIA(this, crateLocation.getLocation());
            crateLocationIA.spawnModel();
            crateLocations.add(crateLocationIA);
            return;
        }
        crateLocations.add(new CrateLocationDefault(this, crateLocation.getLocation()));
    }

    /**
     * Copies every setting of the given animation into a new object of the type the meg and ia
     * flags select, replacing any animation with the same id; meg wins if both flags are set.
     */
    public void addAnimation(Animation animation) {
        if(meg) {
            animations.put(animation.getId(), new AnimationMeg(animation.getId(), animation.getName(), animation.getAnimationId(), animation.getIn(), animation.getOut(), animation.getSpeed(), animation.isLoop(), animation.getDuration(), animation.getSound(), animation.getCommands()));
            return;
        }
        if(ia) {
            animations.put(animation.getId(), new AnimationIA(animation.getId(), animation.getName(), animation.getAnimationId(), animation.getIn(), animation.getOut(), animation.getSpeed(), animation.isLoop(), animation.getDuration(), animation.getSound(), animation.getCommands()));
            return;
        }
        animations.put(animation.getId(), new AnimationDefault(animation.getId(), animation.getName(), animation.getAnimationId(), animation.getIn(), animation.getOut(), animation.getSpeed(), animation.isLoop(), animation.getDuration(), animation.getSound(), animation.getCommands()));
    }

    /**
     * Adds a new animation built from this crate and the id, of the type the flags select; an
     * existing entry with that id is replaced.
     */
    public void addAnimation(String id) {
        if(meg) {
            animations.put(id, new AnimationMeg(this, id));
            return;
        }
        if(ia) {
            animations.put(id, new AnimationIA(this, id));
            return;
        }
        animations.put(id, new AnimationDefault(this, id));
    }

    /**
     * Any location set already stored under this id is replaced by a new one.
     */
    public void addLocations(String id) {
        locations.put(id, new Locations(id));
    }

    public boolean isMeg() {
        return meg;
    }

    public void setMeg(boolean meg) {
        this.meg = meg;
    }

    public boolean isIA() {
        return ia;
    }

    public void setIA(boolean ia) {
        this.ia = ia;
    }

    public boolean isDefault() {
        return !meg && !ia;
    }

    public Map<String, Animation> getAnimations() {
        return animations;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public abstract void spawnModel(Location location);
    public abstract void spawnModel(Location location, Player player);
    public abstract void removeModel();

    public Animation getCurrentAnimation() {
        return currentAnimation;
    }

    public Set<Animation> getQueueAnim() {
        return queueAnim;
    }

    public Map<String, Locations> getLocations() {
        return locations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Picks a uniform index in the range from 0 to size minus 1 and walks the map's values in
     * iteration order up to that position, also recording the pick as currentLocation. Example:
     * with three sets, nextInt(3) returning 2 selects the third value the map yields. An empty map
     * returns null and leaves currentLocation unchanged.
     */
    public Locations getRandomLocation() {
        if(locations.size() == 0)
            return null;
        Locations location = null;
        int locationIndex = new Random().nextInt(locations.size());
        int i = 0;
        for(Locations entry : locations.values()) {
            if(i == locationIndex) {
                location = entry;
                currentLocation = entry;
                break;
            }
            i++;
        }
        return location;
    }

    public Locations getCurrentLocation() {
        return currentLocation;
    }

    /**
     * With random locations on, each call draws a new set and makes it currentLocation; otherwise
     * the default is returned and currentLocation is left as it was.
     */
    public Locations generateLocation() {
        if(randomLocations)
            return getRandomLocation();
        return defaultLocation;
    }

    /**
     * An id that is not in the map sets both the default and the current location to null.
     */
    public void setDefaultLocation(String id) {
        this.defaultLocation = locations.get(id);
        this.currentLocation = defaultLocation;
    }

    /**
     * Unlike the id overload, this leaves currentLocation unchanged.
     */
    public void setDefaultLocation(Locations locations) {
        this.defaultLocation = locations;
    }

    /**
     * Only drops the queued animations; currentAnimation is not touched.
     */
    public void stopAllAnimations() {
        this.queueAnim.clear();
    }

    /**
     * Unknown ids are ignored. Each play uses a clone so the template in animations keeps its own
     * state. If the current animation has not finished, the clone is queued instead of started;
     * otherwise it replaces currentAnimation and starts at once.
     */
    public void playAnimation(String id) {
        if(!animations.containsKey(id)) return;
        if(currentAnimation != null && !currentAnimation.isFinish()) {
            queueAnim.add(animations.get(id).getClone());
            return;
        }
        currentAnimation = animations.get(id).getClone();
        currentAnimation.playAnimation();
    }

    /**
     * Builds a new instance of the same subclass to act as a separate crate. Animations and the
     * reward inventory are cloned, while rewards, location sets, key, reward settings and command
     * lists are the same objects as this crate's. The result gets no FileCreator, reward preview
     * inventory or crate locations, so its save and delete return at once and no models are
     * scheduled. rewardInventory must be non-null here, and a subclass other than the three
     * checked yields null.
     */
    public Crate getClone() {
        Crate crate = null;
        Map<String, Animation> animations = new HashMap<>();
        for(String key : this.animations.keySet()) {
            animations.put(key, this.animations.get(key).getClone());
        }
        RewardInventory rewardInventory = this.rewardInventory.getClone();
        if(this instanceof CrateMeg)
            crate = new CrateMeg(id, name, enabled, item, key, itemRewards, locations, model, animations, randomLocations, null, defaultLocation, reRolls, rewardInventory , null, reward, null, physical, joinCommands, exitCommands, skipAnimation);
        else if(this instanceof CrateIA)
            crate = new CrateIA(id, name, enabled, item, key, itemRewards, locations, model, animations, randomLocations, null, defaultLocation, reRolls, rewardInventory , null, reward, null, physical, joinCommands, exitCommands, skipAnimation);
        else if(this instanceof CrateDefault)
            crate = new CrateDefault(id, name, enabled, item, key, itemRewards, locations, animations, randomLocations, null, defaultLocation, reRolls, rewardInventory, null, reward, null, physical, joinCommands, exitCommands, skipAnimation);
        return crate;
    }

    /**
     * Shows a changing reward on a repeating main-thread task that starts at once and repeats
     * every sortInterval ticks. Each run shows the reward after the current one, and the first
     * again after the last. After sortDuration ticks a one-shot task cancels it. The reward
     * actually shown at the end is drawn by sortReward, not taken from the cycling. Nothing
     * happens if the crate's player is offline.
     */
    public void sortRewardAnimation() {
        Player player = getPlayer();
        if(player == null) return;
        PlayerData playerData = MagicCrates.getInstance().getManager().getPlayerData(player);
        MagicCrates plugin = MagicCrates.getInstance();
        BukkitTask bukkitTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            boolean passed = false;
            // Walking the rewards twice lets the step wrap around. Example: with rewards A, B and
            // C and C current, the first pass only reaches C and sets passed, then A from the
            // second pass becomes current. With no current reward, the first one is shown; if the
            // current id is not among the rewards, that run changes nothing.
            for (ItemReward itemReward : Iterables.concat(itemRewards.values(), itemRewards.values())) {
                if (currentItemReward == null) {
                    currentItemReward = itemReward;
                    playerData.getController().changeItem(currentItemReward);
                    if(reward.getSortSound() != null)
                        reward.getSortSound().playSound(player);
                    return;
                }
                // The matching entry is shown again and marks that the next entry is the one to
                // move to.
                if (currentItemReward.getId().equals(itemReward.getId())) {
                    playerData.getController().changeItem(currentItemReward);
                    passed = true;
                    continue;
                }
                if (!passed) continue;
                currentItemReward = itemReward;
                playerData.getController().changeItem(currentItemReward);
                if(reward.getSortSound() != null)
                    reward.getSortSound().playSound(player);
                return;
            }
        }, 0, reward.getSortInterval());
        // Runs once after sortDuration ticks: it stops the cycling, draws the real reward, shows
        // it with the sort sound, and sets the player data's show-reward flag to true.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            bukkitTask.cancel();
            sortReward();
            playerData.getController().changeItem(currentItemReward);
            if(reward.getSortSound() != null)
                reward.getSortSound().playSound(player);
            playerData.setShowReward(true);
        }, reward.getSortDuration());
    }

    /**
     * Draws the winning reward by weighted chance through Utils.getSort, from a map of each reward
     * to its chance. With no rewards, the player (if online) is taken out of the crate and
     * currentItemReward keeps its old value. A null draw is retried by calling this method again
     * until a reward comes back.
     */
    public void sortReward() {
        if(this.itemRewards.size() == 0) {
            Player player = getPlayer();
            if (player == null) return;
            PlayerData playerData = MagicCrates.getInstance().getManager().getPlayerData(player);
            playerData.exitCrate(false);
            return;
        }
        Map<ItemReward, Double> itemRewards = new HashMap<>();
        for (ItemReward itemReward : this.itemRewards.values()) {
            itemRewards.put(itemReward, itemReward.getChance());
        }
        ItemReward itemReward = Utils.getSort(itemRewards);
        if (itemReward == null) {
            sortReward();
            return;
        }
        currentItemReward = itemReward;
    }

    /**
     * Pays out currentItemReward in a fixed order: private messages, then server-wide broadcasts,
     * then commands; each step returns early without an online player or a current reward.
     */
    public void giveReward() {
        sendMessages();
        sendBroadcast();
        runCommands();
    }

    /**
     * %player% is replaced by the player's name first, then PlaceholderAPI placeholders when that
     * plugin is available. A leading "console: " sends the rest from the console, while "player: "
     * or no prefix runs the command as the player. Example: "console: give %player% diamond" for
     * player Steve dispatches "give Steve diamond" from the console.
     */
    private void runCommands() {
        Player player = getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(currentItemReward == null) return;
        if(currentItemReward.getCommands().isEmpty()) return;
        for(String cmd : currentItemReward.getCommands()) {
            String command = cmd.replace("%player%", player.getName());
            if(plugin.existPlaceholderAPI()) {
                command = plugin.getPlaceholderAPI().setPlaceholders(player, command);
            }
            // The prefix is tested after placeholder expansion, so it applies to the expanded
            // text.
            if(command.startsWith("console: ")) {
                command = command.substring("console: ".length());
                MagicCrates.getInstance().getServer().dispatchCommand(MagicCrates.getInstance().getServer().getConsoleSender(), command);
                continue;
            }
            if(command.startsWith("player: ")) {
                command = command.substring("player: ".length());
                player.performCommand(command);
                continue;
            }
            player.performCommand(command);
        }
    }

    /**
     * Same expansion and prefix handling as runCommands, for the crate's join commands; an empty
     * list returns before the player lookup.
     */
    public void executeJoinCommands() {
        if(joinCommands.isEmpty()) return;
        Player player = getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        for(String cmd : joinCommands) {
            String command = cmd.replace("%player%", player.getName());
            if(plugin.existPlaceholderAPI()) {
                command = plugin.getPlaceholderAPI().setPlaceholders(player, command);
            }
            if(command.startsWith("console: ")) {
                command = command.substring("console: ".length());
                MagicCrates.getInstance().getServer().dispatchCommand(MagicCrates.getInstance().getServer().getConsoleSender(), command);
                continue;
            }
            if(command.startsWith("player: ")) {
                command = command.substring("player: ".length());
                player.performCommand(command);
                continue;
            }
            player.performCommand(command);
        }
    }

    /**
     * Same expansion and prefix handling as runCommands, for the crate's exit commands; an empty
     * list returns before the player lookup.
     */
    public void executeExitCommands() {
        if(exitCommands.isEmpty()) return;
        Player player = getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        for(String cmd : exitCommands) {
            String command = cmd.replace("%player%", player.getName());
            if(plugin.existPlaceholderAPI()) {
                command = plugin.getPlaceholderAPI().setPlaceholders(player, command);
            }
            if(command.startsWith("console: ")) {
                command = command.substring("console: ".length());
                MagicCrates.getInstance().getServer().dispatchCommand(MagicCrates.getInstance().getServer().getConsoleSender(), command);
                continue;
            }
            if(command.startsWith("player: ")) {
                command = command.substring("player: ".length());
                player.performCommand(command);
                continue;
            }
            player.performCommand(command);
        }
    }

    /**
     * Sends each message line of the current reward only to this player, after %player% and
     * PlaceholderAPI expansion.
     */
    private void sendMessages() {
        Player player = getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(currentItemReward == null) return;
        if(currentItemReward.getMessages().isEmpty()) return;
        for(String msg : currentItemReward.getMessages()) {
            String message = msg.replace("%player%", player.getName());
            if(plugin.existPlaceholderAPI()) {
                message = plugin.getPlaceholderAPI().setPlaceholders(player, message);
            }
            player.sendMessage(message);
        }
    }

    /**
     * Like sendMessages, but each line goes to the whole server; %player% still names this crate's
     * player.
     */
    private void sendBroadcast() {
        Player player = getPlayer();
        if(player == null) return;
        MagicCrates plugin = MagicCrates.getInstance();
        if(currentItemReward == null) return;
        if(currentItemReward.getBroadcast().isEmpty()) return;
        for(String msg : currentItemReward.getBroadcast()) {
            String message = msg.replace("%player%", player.getName());
            if(plugin.existPlaceholderAPI()) {
                message = plugin.getPlaceholderAPI().setPlaceholders(player, message);
            }
            Bukkit.broadcastMessage(message);
        }
    }

    /**
     * Deletes the crate's file in the plugin data folder, found by the FileCreator's file name;
     * the boolean that File.delete returns is not checked. A crate without a FileCreator, such as
     * a clone, is left alone.
     */
    public void delete() {
        if(fileCreator == null) return;
        File file = new File(MagicCrates.getInstance().getDataFolder(), fileCreator.getFileName());
        file.delete();
    }

    /**
     * Writes every setting into the FileCreator and then saves it; a crate without a FileCreator
     * returns at once. Sections holding one entry per animation, preview item, location set, crate
     * location or reward are first set to null, so entries removed in memory do not remain in the
     * file. Optional values such as sounds, previews and empty command lists are written only when
     * present.
     */
    public void save() {
        if(fileCreator == null) return;
        fileCreator.set("name", name);
        fileCreator.set("enabled", enabled);
        fileCreator.set("item", item);
        fileCreator.set("physical", physical);
        fileCreator.set("key.name", key.getKeyName());
        fileCreator.set("key.item", key.getKeyItem());
        fileCreator.set("meg", meg);
        fileCreator.set("ia", ia);
        fileCreator.set("model", model);
        fileCreator.set("random-location", randomLocations);
        fileCreator.set("animations", null);
        if(animations.size() > 0) {
            for(Animation animation : animations.values()) {
                fileCreator.set("animations." + animation.getId() + ".name", animation.getName());
                fileCreator.set("animations." + animation.getId() + ".model-animation-id", animation.getAnimationId());
                fileCreator.set("animations." + animation.getId() + ".duration", animation.getDuration());
                fileCreator.set("animations." + animation.getId() + ".in", animation.getIn());
                fileCreator.set("animations." + animation.getId() + ".out", animation.getOut());
                fileCreator.set("animations." + animation.getId() + ".speed", animation.getSpeed());
                fileCreator.set("animations." + animation.getId() + ".loop", animation.isLoop());
                if(animation.getSound() != null) {
                    fileCreator.set("animations." + animation.getId() + ".sound", animation.getSound().getId());
                }
                fileCreator.set("animations." + animation.getId() + ".commands", animation.getCommands());
            }
        }
        fileCreator.set("skip-animation", skipAnimation);
        fileCreator.set("join-commands", joinCommands);
        fileCreator.set("exit-commands", exitCommands);
        fileCreator.set("re-rolls", reRolls);
        fileCreator.set("item-reward.time-to-show", reward.getTimeToShow());
        fileCreator.set("item-reward.force", reward.getForce());
        fileCreator.set("item-reward.sort-interval", reward.getSortInterval());
        fileCreator.set("item-reward.sort-duration", reward.getSortDuration());
        // reward.getAnimation() must not be null here; the value of its name() is what gets
        // stored.
        fileCreator.set("item-reward.animation", reward.getAnimation().name());
        if(reward.getSound() != null)
            fileCreator.set("item-reward.sound", reward.getSound().getId());
        if(reward.getSortSound() != null)
            fileCreator.set("item-reward.sort-sound", reward.getSortSound().getId());
        if(rewardInventory != null) {
            fileCreator.set("inventory.title", rewardInventory.getTitle());
            fileCreator.set("inventory.rows", rewardInventory.getRows());
            fileCreator.set("inventory.reward-display-slots", rewardInventory.getRewardDisplaySlots());
        }
        if(rewardPrevInventory != null) {
            fileCreator.set("inventory-reward-preview.title", rewardPrevInventory.getTitle());
            fileCreator.set("inventory-reward-preview.rows", rewardPrevInventory.getRows());
            fileCreator.set("inventory-reward-preview.slots-to-show", rewardPrevInventory.getSlotsToShow());
            // Preview slot ids longer than 5 characters are saved under their own id; shorter ones
            // are renumbered from 0 in iteration order. Example: slots "a", "rewardX" and "b" are
            // written as 0, rewardX and 1.
            int id = 0;
            fileCreator.set("inventory-reward-preview.items", null);
            for(Slot slot : rewardPrevInventory.getSlots().values()) {
                if(slot.getId().length() > 5) {
                    fileCreator.set("inventory-reward-preview.items." + slot.getId() + ".item", slot.getItem());
                    fileCreator.set("inventory-reward-preview.items." + slot.getId() + ".slot", slot.getNumber());
                }else {
                    fileCreator.set("inventory-reward-preview.items." + id + ".item", slot.getItem());
                    fileCreator.set("inventory-reward-preview.items." + id + ".slot", slot.getNumber());
                    id++;
                }
            }
        }
        if(defaultLocation != null) {
            fileCreator.set("default-location", defaultLocation.getId());
        }
        fileCreator.set("locations", null);
        if(locations.size() > 0) {
            // The player, crate and reward positions of each set are each written as a string only
            // when set.
            for(Locations locations : locations.values()) {
                if(locations.getPlayer() != null) {
                    fileCreator.set("locations." + locations.getId() + ".player", Utils.convertLocationToString(locations.getPlayer(), false));
                }
                if(locations.getCrate() != null) {
                    fileCreator.set("locations." + locations.getId() + ".crate", Utils.convertLocationToString(locations.getCrate(), false));
                }
                if(locations.getRewardLocation() != null) {
                    fileCreator.set("locations." + locations.getId() + ".reward", Utils.convertLocationToString(locations.getRewardLocation(), false));
                }
            }
        }
        fileCreator.set("crate-locations", null);
        // Crate locations without a world location are left out of the saved list.
        if(crateLocations.size() > 0) {
            List<String> locations = new ArrayList<>();
            for(CrateLocation crateLocation : crateLocations) {
                if(crateLocation.getLocation() != null) {
                    locations.add(Utils.convertLocationToString(crateLocation.getLocation(), false));
                }
            }
            fileCreator.set("crate-locations", locations);
        }
        fileCreator.set("rewards", null);
        if(itemRewards.size() > 0) {
            for(ItemReward itemReward : itemRewards.values()) {
                fileCreator.set("rewards." + itemReward.getId() + ".name", itemReward.getName());
                if(itemReward.getPreview() != null) {
                    fileCreator.set("rewards." + itemReward.getId() + ".item-preview", itemReward.getPreview());
                }
                if(itemReward.getItems().size() > 0) {
                    fileCreator.set("rewards." + itemReward.getId() + ".items", itemReward.getItems());
                }
                fileCreator.set("rewards." + itemReward.getId() + ".chance", itemReward.getChance());
                if(!itemReward.getCommands().isEmpty()) {
                    fileCreator.set("rewards." + itemReward.getId() + ".win.commands", itemReward.getCommands());
                }
                if(!itemReward.getMessages().isEmpty()) {
                    fileCreator.set("rewards." + itemReward.getId() + ".win.messages", itemReward.getMessages());
                }
                if(!itemReward.getBroadcast().isEmpty()) {
                    fileCreator.set("rewards." + itemReward.getId() + ".win.broadcast", itemReward.getBroadcast());
                }
            }
        }
        fileCreator.save();
    }

    public boolean isRandomLocations() {
        return randomLocations;
    }

    public FileCreator getFileCreator() {
        return fileCreator;
    }

    /**
     * Bukkit.getPlayer returns null for an offline player, which every caller in this class
     * checks.
     */
    public Player getPlayer() {
        return Bukkit.getPlayer(uniqueId);
    }

    /**
     * Only the UUID is kept, so a player who reconnects is found again by getPlayer.
     */
    public void setPlayer(Player player) {
        this.uniqueId = player.getUniqueId();
    }

    public int getReRolls() {
        return reRolls;
    }

    public void setReRolls(int reRolls) {
        this.reRolls = reRolls;
    }

    public void increaseReRolls() {
        this.reRolls++;
    }

    public void decreaseReRolls() {
        this.reRolls--;
    }

    public ItemReward getCurrentItemReward() {
        return currentItemReward;
    }

    public RewardInventory getCrateInventory() {
        return rewardInventory;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void toggleEnabled() {
        this.enabled = !enabled;
    }

    public void togglePhysical() {
        this.physical = !physical;
    }

    /**
     * Cycles the variant from default to IA, from IA to MEG, and from MEG back to default. The
     * flags on this crate are changed first, then the copy constructor builds the new subclass and
     * converts the animations and crate locations to the new type. The returned crate is a new
     * object, so the caller has to use it in place of this one.
     */
    public Crate toggleIAMeg() {
        if(ia) {
            meg = true;
            ia = false;
            return new CrateMeg(this);
        }
        if(meg) {
            setMeg(false);
            setIA(false);
            return new CrateDefault(this);
        }
        ia = true;
        return new CrateIA(this);
    }

    public void toggleRandomLocations() {
        this.randomLocations = !randomLocations;
    }

    public Reward getReward() {
        return reward;
    }

    public List<CrateLocation> getCrateLocations() {
        return crateLocations;
    }

    public abstract void addCrateLocation(Player player, Location location);

    /**
     * Returns whether any placed crate block's location equals this location under
     * Location.equals.
     */
    public boolean getCrateLocation(Location location) {
        for(CrateLocation crateLocation : crateLocations) {
            if(!crateLocation.getBlockLocation().equals(location)) continue;
            return true;
        }
        return false;
    }

    /**
     * Removes the first crate block at this location, clears it through removeLocation and saves
     * the file. Returning right after the removal keeps the for-each loop from going on over the
     * changed list.
     */
    public boolean removeCrateLocation(Location location) {
        for(CrateLocation crateLocation : crateLocations) {
            if(!crateLocation.getBlockLocation().equals(location)) continue;
            crateLocation.removeLocation();
            crateLocations.remove(crateLocation);
            save();
            return true;
        }
        return false;
    }

    /**
     * Calls removeLocation on each placed crate but keeps them in the list, so a later save still
     * writes them.
     */
    public void unloadCrateLocations() {
        for(CrateLocation crateLocation : crateLocations) {
            crateLocation.removeLocation();
        }
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean isPhysical() {
        return physical;
    }

    public void setPhysical(boolean physical) {
        this.physical = physical;
    }

    public RewardPrevInventory getRewardPrevInventory() {
        return rewardPrevInventory;
    }
}
