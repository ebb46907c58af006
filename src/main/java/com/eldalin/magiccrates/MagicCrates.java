/*
 * Entry point of the crate plug-in: on enable it builds the shared state in a fixed order and
 * serves it to the rest of the code through the static getInstance() and the getters below. It
 * loads config.yml and messages.yml and scans the crate files. It then picks a server-version
 * handler from the CraftBukkit package name and disables itself when none matches. Next it probes
 * the optional plug-ins, creates the CratesManager and registers the command and listeners. Sounds
 * and crates are not loaded in onEnable; they load later when loadAll is called.
 */
package com.eldalin.magiccrates;

import com.eldalin.magiccrates.api.Crate;
import com.eldalin.magiccrates.api.CrateLocation;
import com.eldalin.magiccrates.commands.Command;
import com.eldalin.magiccrates.files.CrateFiles;
import com.eldalin.magiccrates.files.FileCreator;
import com.eldalin.magiccrates.listeners.BlockListener;
import com.eldalin.magiccrates.listeners.CrateListener;
import com.eldalin.magiccrates.listeners.EntityListener;
import com.eldalin.magiccrates.listeners.IAListener;
import com.eldalin.magiccrates.listeners.InventoryListener;
import com.eldalin.magiccrates.listeners.JoinListener;
import com.eldalin.magiccrates.listeners.ModelEngine3Listener;
import com.eldalin.magiccrates.listeners.ModelEngine4Listener;
import com.eldalin.magiccrates.listeners.PlayerChatListener;
import com.eldalin.magiccrates.listeners.PlayerCommandListener;
import com.eldalin.magiccrates.listeners.PlayerInteractListener;
import com.eldalin.magiccrates.listeners.PlayerTeleportListener;
import com.eldalin.magiccrates.listeners.QuitListener;
import com.eldalin.magiccrates.listeners.ServerLoadedListener;
import com.eldalin.magiccrates.listeners.ShiftListener;
import com.eldalin.magiccrates.listeners.UnknownEntityListener;
import com.eldalin.magiccrates.managers.CratesManager;
import com.eldalin.magiccrates.nms.Version;
import com.eldalin.magiccrates.providers.ItemsAdderProvider;
import com.eldalin.magiccrates.providers.MagicCosmetics;
import com.eldalin.magiccrates.providers.ModelLoadCallBack;
import com.eldalin.magiccrates.providers.ModelEngineProvider;
import com.eldalin.magiccrates.providers.PlaceholderAPIProvider;
import com.eldalin.magiccrates.providers.adventure.AdventureAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class MagicCrates extends JavaPlugin {
    /**
     * Set at the very start of onEnable and never cleared here, so it stays set even when the
     * version check disables the plug-in.
     */
    private static MagicCrates instance;
    /**
     * Read once from the messages "prefix" key through FileCreator.getString, so it has passed
     * through Utils.ChatColor; sendMessage puts it in front of every message.
     */
    public String prefix;
    private FileCreator config;
    private FileCreator messages;
    private CrateFiles fileCrates;
    /**
     * Null when the server version has no handler; onEnable then returns before the hooks, the
     * manager, the command and the listeners exist.
     */
    private Version version;
    private CratesManager manager;
    private AdventureAPI adventureAPI;
    // Optional plug-in hooks. The ItemsAdder and ModelEngine ones always exist (some callers use them unguarded)
    // and do nothing while their plug-in is absent; the others are null then.
    private boolean itemsAdderFound;
    /**
     * 3 or 4 for a supported ModelEngine, 0 when it is absent or its version is unsupported.
     */
    private int modelEngineMajor;
    private ItemsAdderProvider itemsAdder;
    private ModelEngineProvider modelEngine;
    private PlaceholderAPIProvider placeholderAPI;
    private MagicCosmetics magicCosmetics;

    /**
     * Order matters: the instance first (field initialisers read it), then the files, the
     * version and the hooks, which the manager's constructor uses; commands and listeners last.
     */
    @Override
    public void onEnable() {
        instance = this;
        config = new FileCreator(this, "config");
        messages = new FileCreator(this, "messages");
        prefix = messages.getString("prefix");
        fileCrates = new CrateFiles(this);
        String serverVersion = Bukkit.getServer().getClass().getPackage().getName();
        // Keeps what follows the last dot of the CraftBukkit package, e.g.
        // "org.bukkit.craftbukkit.v1_20_R1" becomes "v1_20_R1", the key createVersion switches on.
        serverVersion = serverVersion.substring(serverVersion.lastIndexOf('.') + 1);
        version = createVersion(serverVersion);
        if(version == null) {
            getLogger().severe("Unsupported server version " + serverVersion + ", disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        try {
            // Probing the class first means adventureAPI stays null, and existAdventure() false,
            // when Adventure's Bukkit platform is not on the classpath; LinkageError is caught
            // too, for classes that load but fail to link.
            Class.forName("net.kyori.adventure.platform.bukkit.BukkitAudiences");
            adventureAPI = new AdventureAPI(this);
        } catch (Exception | LinkageError e) {
            getLogger().warning("Adventure not available: " + e);
        }
        findOptionalPlugins();
        manager = new CratesManager();
        PluginCommand pluginCommand = getCommand("magiccrates");
        // getCommand returns null when plugin.yml does not declare the command; the executor and
        // tab completer are then simply not set.
        if(pluginCommand != null) {
            Command command = new Command();
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        }
        Listener[] listeners = {new BlockListener(), new CrateListener(), new EntityListener(), new InventoryListener(),
                new JoinListener(), new PlayerChatListener(), new PlayerCommandListener(), new PlayerInteractListener(),
                new PlayerTeleportListener(), new QuitListener(), new ServerLoadedListener(), new ShiftListener(),
                new UnknownEntityListener()};
        for(Listener listener : listeners) {
            getServer().getPluginManager().registerEvents(listener, this);
        }
        // With ItemsAdder, loadAll waits for its first load (IAListener) instead of the server load.
        if(itemsAdderFound) getServer().getPluginManager().registerEvents(new IAListener(), this);
        // runTask moves the spawning onto the main server thread, on the next tick, whatever
        // thread the ModelEngine listener calls back from.
        ModelLoadCallBack modelsLoaded = () -> getServer().getScheduler().runTask(this, this::spawnModelEngineModels);
        // At most one of these two matches; with modelEngineMajor 0 no listener is registered and
        // this callback is never used.
        if(modelEngineMajor == 3) getServer().getPluginManager().registerEvents(new ModelEngine3Listener(modelsLoaded), this);
        if(modelEngineMajor == 4) getServer().getPluginManager().registerEvents(new ModelEngine4Listener(modelsLoaded), this);
    }

    /**
     * Found by name. ModelEngine's major version is the start of its version (R3.x or R4.x); another major is
     * treated as absent.
     */
    private void findOptionalPlugins() {
        itemsAdderFound = getServer().getPluginManager().getPlugin("ItemsAdder") != null;
        Plugin modelEngine = getServer().getPluginManager().getPlugin("ModelEngine");
        if(modelEngine != null) {
            String megVersion = modelEngine.getDescription().getVersion();
            // For example "R3.1.8" gives 3, "R4.0.2" gives 4 and "5.0" gives 0.
            modelEngineMajor = megVersion.startsWith("R3") ? 3 : megVersion.startsWith("R4") ? 4 : 0;
            if(modelEngineMajor == 0) getLogger().warning("ModelEngine " + megVersion + " is not supported (R3 or R4 only).");
        }
        itemsAdder = new ItemsAdderProvider(itemsAdderFound);
        this.modelEngine = new ModelEngineProvider(modelEngineMajor);
        if(getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) placeholderAPI = new PlaceholderAPIProvider();
        if(getServer().getPluginManager().getPlugin("MagicCosmetics") != null) magicCosmetics = new MagicCosmetics();
    }

    /**
     * ModelLoadCallBack success: ModelEngine knows its models now, so placed ModelEngine crates spawn theirs
     * (CrateLocationMeg spawns nothing while its model is unknown).
     */
    private void spawnModelEngineModels() {
        if(manager == null) return;
        for(Crate crate : manager.getCrateList()) {
            // Only ModelEngine crates have models to spawn; null entries are skipped rather than
            // failing the loop.
            if(crate == null || !crate.isMeg()) continue;
            for(CrateLocation crateLocation : crate.getCrateLocations()) {
                if(crateLocation != null) crateLocation.spawnModel();
            }
        }
    }

    private Version createVersion(String serverVersion) {
        // Exact match on the package suffix, e.g. "v1_19_R2" gets its own handler while any
        // unlisted suffix, such as "v1_20_R3", returns null and disables the plug-in.
        switch (serverVersion) {
            case "v1_16_R3": return new com.eldalin.magiccrates.nms.v1_16_R3.VersionHandler();
            case "v1_17_R1": return new com.eldalin.magiccrates.nms.v1_17_R1.VersionHandler();
            case "v1_18_R1": return new com.eldalin.magiccrates.nms.v1_18_R1.VersionHandler();
            case "v1_18_R2": return new com.eldalin.magiccrates.nms.v1_18_R2.VersionHandler();
            case "v1_19_R1": return new com.eldalin.magiccrates.nms.v1_19_R1.VersionHandler();
            case "v1_19_R2": return new com.eldalin.magiccrates.nms.v1_19_R2.VersionHandler();
            case "v1_19_R3": return new com.eldalin.magiccrates.nms.v1_19_R3.VersionHandler();
            case "v1_20_R1": return new com.eldalin.magiccrates.nms.v1_20_R1.VersionHandler();
            case "v1_20_R2": return new com.eldalin.magiccrates.nms.v1_20_R2.VersionHandler();
            default: return null;
        }
    }

    /**
     * Sounds before crates, because crates look up their sounds by id.
     */
    public void loadAll() {
        getManager().loadSounds();
        getManager().loadCrates();
        // Runs after ItemsAdder's first load when ItemsAdder is present: the editor's custom items and font
        // images resolve only now.
        if(itemsAdderFound) getManager().loadEditor();
    }

    /**
     * A messages key sends its message, any other text is sent as it is; both after the prefix.
     */
    public void sendMessage(Player player, String message) {
        if(player == null || message == null) return;
        // With "prefix" = "[MC] ", a message that is a key in messages.yml is replaced by that
        // key's text; "Hello", not being a key, is sent as "[MC] Hello". An empty message skips
        // the lookup and sends the prefix alone.
        if(!message.isEmpty() && messages.contains(message)) message = messages.getString(message);
        player.sendMessage(prefix + message);
    }

    public static MagicCrates getInstance() {
        return instance;
    }

    /**
     * The override narrows the return type to FileCreator, so getConfig() gives this plug-in's
     * config.yml wrapper, with its colour-translating getString, instead of JavaPlugin's default
     * configuration.
     */
    @Override
    public FileCreator getConfig() {
        return config;
    }

    public FileCreator getMessages() {
        return messages;
    }

    public CrateFiles getFileCrates() {
        return fileCrates;
    }

    public CratesManager getManager() {
        return manager;
    }

    public Version getVersion() {
        return version;
    }

    public boolean existAdventure() {
        return adventureAPI != null;
    }

    public AdventureAPI getAdventureAPI() {
        return adventureAPI;
    }

    /**
     * True only if ItemsAdder was registered when onEnable ran; the ItemsAdder provider itself
     * exists either way.
     */
    public boolean existItemsAdder() {
        return itemsAdderFound;
    }

    public ItemsAdderProvider getItemsAdder() {
        return itemsAdder;
    }

    /**
     * False for an absent or unsupported ModelEngine even though getModelEngine() still returns a
     * provider.
     */
    public boolean existModelEngine() {
        return modelEngineMajor != 0;
    }

    public ModelEngineProvider getModelEngine() {
        return modelEngine;
    }

    public boolean existPlaceholderAPI() {
        return placeholderAPI != null;
    }

    /**
     * Null when PlaceholderAPI was not found at enable time; check existPlaceholderAPI() before
     * using it.
     */
    public PlaceholderAPIProvider getPlaceholderAPI() {
        return placeholderAPI;
    }

    /**
     * Null when MagicCosmetics was not found at enable time.
     */
    public MagicCosmetics getMagicCosmetics() {
        return magicCosmetics;
    }
}
