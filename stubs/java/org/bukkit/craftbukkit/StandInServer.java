// Stand-in for the Minecraft server (implements org.bukkit.Server): loads the plug-in, keeps players/worlds, prints output.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
    private static volatile StandInServer instance;
    private final List<String> output = new ArrayList<>();
    private final Map<UUID, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> knownNames = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Object> permissions = new LinkedHashMap<>();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final Logger logger = createLogger(null);
    private final ConsoleCommandSender console = new ConsoleSender();
    private final StandInConsole consoleCommands = new StandInConsole(this);
    private String version;
    private File root;
    private PluginDescriptionFile loading;
    private Thread mainThread;
    private volatile boolean running;

    public static StandInServer get() {
        return instance;
    }

    /** Starts a server of the given version package (e.g. v1_20_R2) in root, with optional stand-in plug-ins installed. */
    public static StandInServer boot(String version, File root, String optionalPlugins) {
        if (instance != null && instance.running) instance.stop();
        Bukkit.setServer(null);
        StandInServer server;
        try {
            server = (StandInServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No server for version " + version, ex);
        }
        server.version = version;
        server.root = root;
        server.mainThread = Thread.currentThread();
        server.running = true;
        instance = server;
        Bukkit.setServer(server);
        server.start(optionalPlugins);
        return server;
    }

    private void start(String optionalPlugins) {
        logger.info("Starting stand-in server " + getVersion());
        try {
            World world = (World) Class.forName("org.bukkit.craftbukkit." + version + ".CraftWorld").getConstructor(String.class).newInstance("world");
            worlds.put(world.getName(), world);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("No world class for " + version, ex);
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        for (String name : optionalPlugins.split(",")) {
            if (name.isBlank()) continue;
            JavaPlugin plugin = loadPlugin("standin/" + name.trim() + ".yml");
            if (plugin != null) loaded.add(plugin);
        }
        JavaPlugin main = loadPlugin("plugin.yml");
        if (main != null) loaded.add(main);
        for (JavaPlugin plugin : loaded) pluginManager.enablePlugin(plugin);
        pluginManager.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
        logger.info("Done! Type a line, or 'help'.");
    }

    private JavaPlugin loadPlugin(String resource) {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                logger.warning("No " + resource + " on the class path: nothing loaded");
                return null;
            }
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            logger.info("[" + description.getName() + "] Loading " + description.getFullName());
            JavaPlugin plugin;
            loading = description;
            try {
                ClassLoader loader = resource.equals("plugin.yml") ? new PluginClassLoader(description.getMain()) : StandInServer.class.getClassLoader();
                plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            } finally {
                loading = null;
            }
            plugin.getDataFolder().mkdirs();
            pluginManager.addPlugin(plugin);
            permissions.putAll(description.getRawPermissions());
            description.getCommands().forEach((name, def) -> registerCommand(plugin, name, def));
            plugin.onLoad();
            return plugin;
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Could not load plug-in from " + resource, ex);
            return null;
        }
    }

    /** As a server's plug-in class loader: the plug-in's own package is defined afresh on each boot, so its static state does not outlive the server. */
    private static final class PluginClassLoader extends ClassLoader {
        private final String prefix;

        PluginClassLoader(String main) {
            super(StandInServer.class.getClassLoader());
            prefix = main.substring(0, main.lastIndexOf('.') + 1);
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith(prefix)) return super.loadClass(name, resolve);
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    byte[] bytes = in.readAllBytes();
                    c = defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException ex) {
                    throw new ClassNotFoundException(name, ex);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private void registerCommand(Plugin plugin, String name, Map<String, Object> def) {
        PluginCommand command = new PluginCommand(name, plugin);
        command.setDescription((String) def.get("description"));
        command.setUsage((String) def.get("usage"));
        command.setPermission((String) def.get("permission"));
        command.setPermissionMessage((String) def.get("permission-message"));
        List<String> aliases = new ArrayList<>();
        Object a = def.get("aliases");
        if (a instanceof List) ((List<?>) a).forEach(x -> aliases.add(String.valueOf(x)));
        else if (a != null) aliases.add(String.valueOf(a));
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        for (String label : aliases) {
            commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
            commands.put(prefix + label.toLowerCase(Locale.ROOT), command);
        }
        commands.put(name.toLowerCase(Locale.ROOT), command);
        commands.put(prefix + name.toLowerCase(Locale.ROOT), command);
    }

    /** As a server shutting down: disables the plug-ins, then every player quits. */
    public void stop() {
        if (!running) return;
        logger.info("Stopping the server");
        Plugin[] loaded = pluginManager.getPlugins();
        for (int i = loaded.length - 1; i >= 0; i--) pluginManager.disablePlugin(loaded[i]);
        for (StandInPlayer player : new ArrayList<>(players.values())) quit(player);
        running = false;
    }

    public boolean isRunning() { return running; }
    public String getVersionName() { return version; }
    public File getPluginsFolder() { return new File(root, "plugins"); }

    /** Runs one console line synchronously (see StandInConsole for the language); the calling thread is the main thread. */
    public void console(String line) {
        mainThread = Thread.currentThread();
        consoleCommands.run(line);
    }

    public void tick() {
        mainThread = Thread.currentThread();
        scheduler.tick();
    }

    /** Prints one line of server output (System.out and the in-memory list). */
    public void print(String text) {
        for (String line : text.split("\\R", -1)) {
            synchronized (output) {
                output.add(line);
            }
            System.out.println(line);
        }
    }

    /** Prints a line the player is shown, prefixed with the player's name. */
    public void tell(Player player, String line) {
        print(player.getName() + ": " + line);
    }

    public List<String> drainOutput() {
        synchronized (output) {
            List<String> lines = new ArrayList<>(output);
            output.clear();
            return lines;
        }
    }

    public PluginDescriptionFile getLoadingDescription() {
        if (loading == null) throw new IllegalStateException("A JavaPlugin can only be created by the server loading it");
        return loading;
    }

    public Logger createLogger(String pluginName) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.setLevel(Level.ALL);
        SimpleFormatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) return;
                print("[" + record.getLevel().getName() + "] " + (pluginName == null ? "" : "[" + pluginName + "] ")
                        + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        return log;
    }

    // ---- players and permissions

    public StandInPlayer join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player;
        try {
            player = (StandInPlayer) Class.forName("org.bukkit.craftbukkit." + version + ".entity.CraftPlayer")
                    .getConstructor(String.class, UUID.class).newInstance(name, uuid);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("No player class for " + version, ex);
        }
        // Only PlayerJoinEvent is fired. The pre-login and login events that come before it on a
        // real server are never fired here.
        player.setOp(op);
        players.put(uuid, player);
        knownNames.put(uuid, name);
        logger.info(name + " joined with entity id " + player.getEntityId() + (op ? " (op)" : ""));
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) broadcastMessage(event.getJoinMessage());
        return player;
    }

    public void quit(StandInPlayer player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        players.remove(player.getUniqueId());
        if (event.getQuitMessage() != null) broadcastMessage(event.getQuitMessage());
    }

    /** op has every permission; others have those plugin.yml declares with default true / not op, and their children. */
    public boolean hasPermission(boolean op, String permission) {
        // Unlike Bukkit, an op here also holds permissions whose default is false or not op. A
        // child set to false is skipped rather than denied, so another path can still grant it.
        if (op) return true;
        Set<String> granted = new LinkedHashSet<>();
        permissions.forEach((name, def) -> {
            Object d = def instanceof Map ? ((Map<?, ?>) def).get("default") : null;
            String value = String.valueOf(d).toLowerCase(Locale.ROOT);
            if (value.equals("true") || value.equals("not op") || value.equals("notop") || value.equals("!op") || value.equals("non-op")) {
                grant(name, granted);
            }
        });
        return granted.contains(permission.toLowerCase(Locale.ROOT));
    }

    private void grant(String name, Set<String> granted) {
        if (!granted.add(name.toLowerCase(Locale.ROOT))) return;
        Object def = permissions.get(name);
        Object children = def instanceof Map ? ((Map<?, ?>) def).get("children") : null;
        if (children instanceof Map) {
            ((Map<?, ?>) children).forEach((child, value) -> {
                if (Boolean.TRUE.equals(value)) grant(String.valueOf(child), granted);
            });
        } else if (children instanceof List) {
            ((List<?>) children).forEach(child -> grant(String.valueOf(child), granted));
        }
    }

    public boolean isPermissionDeclared(String permission) {
        return permissions.keySet().stream().anyMatch(p -> p.equalsIgnoreCase(permission));
    }

    public Entity getEntity(int entityId) {
        for (World world : getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (e.getEntityId() == entityId) return e;
            }
        }
        return null;
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    // ---- org.bukkit.Server

    @Override
    public String getVersion() {
        return "StandIn-" + version + " (MC: " + minecraftVersion() + ")";
    }

    private String minecraftVersion() {
        String[] known = {"v1_16_R3", "1.16.5", "v1_17_R1", "1.17.1", "v1_18_R1", "1.18.1", "v1_18_R2", "1.18.2",
                "v1_19_R1", "1.19.2", "v1_19_R2", "1.19.3", "v1_19_R3", "1.19.4", "v1_20_R1", "1.20.1", "v1_20_R2", "1.20.2"};
        for (int i = 0; i < known.length; i += 2) {
            if (known[i].equals(version)) return known[i + 1];
        }
        return version.replaceAll("^v(\\d+)_(\\d+)_R\\d+$", "$1.$2");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                found = p;
                delta = p.getName().length() - lower.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        return new OfflinePlayer() {
            @Override public boolean isOnline() { return StandInServer.this.getPlayer(id) != null; }
            @Override public String getName() { return knownNames.get(id); }
            @Override public UUID getUniqueId() { return id; }
            @Override public Player getPlayer() { return StandInServer.this.getPlayer(id); }
        };
    }

    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }
    @Override public BlockData createBlockData(Material material) { return new StandInBlockData(material); }
    /**
     * mainThread is whichever thread last called boot, console or tick, so the main thread can
     * change between calls. On a real server it is one fixed server thread.
     */
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    @Override
    public UnsafeValues getUnsafe() {
        String[] known = {"1.16.5", "2586", "1.17.1", "2730", "1.18.1", "2865", "1.18.2", "2975", "1.19.2", "3120",
                "1.19.3", "3218", "1.19.4", "3337", "1.20.1", "3465", "1.20.2", "3578"};
        // A Minecraft version that is not in this table gives an indexOf of -1, which is raised to
        // 0, so it gets the first pair's number rather than the running server's own value.
        int data = Integer.parseInt(known[Math.max(0, Arrays.asList(known).indexOf(minecraftVersion())) + 1]);
        return () -> data;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0 || args[0].isEmpty()) return false;
        String label = args[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, ex.getMessage(), ex.getCause());
            return false;
        }
        return true;
    }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        // Every online player gets the message here. Bukkit's broadcast goes only to holders of
        // the user broadcast permission and counts them as recipients.
        for (Player p : online) p.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, size, title, InventoryType.CHEST);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title, color, style, flags);
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { if (message != null) for (String l : ChatColor.stripColor(message).split("\n", -1)) print("console: " + l); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public Server getServer() { return StandInServer.this; }
        /**
         * Both checks always return true here. Bukkit's console, although it counts as an op,
         * lacks permissions whose default is false and reports only the permissions actually set.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isPermissionSet(String name) { return true; }
    }
}
