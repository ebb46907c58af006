// Stand-in for the server console: the line language people and tests use to drive the stand-in server.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class StandInConsole {
    static final String HELP = String.join("\n",
            "Console lines:",
            "  join <player> [op] | quit <player> | wait <ticks> | stop | gamemode <player> <MODE>",
            "  <player>: /<command> | <player>: <chat text> | <console command, e.g. magiccrates reload>",
            "  tab <player|console> <partial command line>",
            "  hold <player> <MATERIAL> [amount] | cursor <player> <MATERIAL|hand>",
            "  tp <player> <world> <x> <y> <z> [yaw pitch]",
            "  use <player> [<x> <y> <z>] | hit|place|break <player> <x> <y> <z>",
            "  entity <player> <entityId> attack|interact | sneak <player>",
            "  click <player> <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|DROP] | close <player>",
            "  inv <player> | look <player> | zone <player> on|off (MagicCosmetics zone)");
    private final StandInServer server;

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    public void run(String line) {
        line = line.stripLeading();
        if (line.isBlank()) return;
        try {
            int colon = line.indexOf(": ");
            if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                said(player(line.substring(0, colon)), line.substring(colon + 2));
                return;
            }
            String[] a = line.split("\\s+");
            if (!command(a, line)) {
                if (server.getCommands().containsKey(a[0].toLowerCase(Locale.ROOT))) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                } else {
                    server.print(HELP);
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
            server.print("[console] " + (ex.getMessage() == null ? ex.toString() : ex.getMessage()) + " (type 'help')");
        } catch (RuntimeException ex) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Error running console line: " + line, ex);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = (StandInPlayer) server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return p;
    }

    private boolean command(String[] a, String line) {
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "help": server.print(HELP); return true;
            case "stop": server.stop(); return true;
            case "wait":
                for (long i = Long.parseLong(a[1]); i > 0 && server.isRunning(); i--) server.tick();
                return true;
            case "join":
                if (server.getPlayerExact(a[1]) != null) throw new IllegalArgumentException(a[1] + " is already online");
                server.join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
                return true;
            case "quit": server.quit(player(a[1])); return true;
            case "gamemode": player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT))); return true;
            case "tab": tab(a[1], line.substring(line.indexOf(a[1], 3) + a[1].length()).replaceFirst("^ ", "")); return true;
            case "hold":
                player(a[1]).getInventory().setItemInMainHand(new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
                return true;
            case "cursor": cursor(player(a[1]), a[2]); return true;
            case "tp": tp(player(a[1]), a); return true;
            case "use":
                interact(player(a[1]), a.length > 4 ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR, a);
                return true;
            case "hit": interact(player(a[1]), Action.LEFT_CLICK_BLOCK, a); return true;
            case "place": place(player(a[1]), block(player(a[1]), a)); return true;
            case "break": breakBlock(player(a[1]), block(player(a[1]), a)); return true;
            case "entity": entity(player(a[1]), Integer.parseInt(a[2]), a[3].equalsIgnoreCase("attack")); return true;
            case "sneak": sneak(player(a[1])); return true;
            case "click": click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT); return true;
            case "close": player(a[1]).closeInventory(); return true;
            case "inv": inv(player(a[1])); return true;
            case "look": look(player(a[1])); return true;
            case "zone": zone(player(a[1]), a[2]); return true; // optional plug-in stand-ins (part E)
            default: return false;
        }
    }

    // Optional plug-in stand-ins (part E): puts a player in or out of a MagicCosmetics zone.
    private void zone(StandInPlayer p, String onOff) {
        if (!onOff.equalsIgnoreCase("on") && !onOff.equalsIgnoreCase("off")) throw new IllegalArgumentException("zone <player> on|off");
        com.eldalin.magicosmetics.cache.PlayerData data = com.eldalin.magicosmetics.cache.PlayerData.getPlayer(p);
        if (data == null) throw new IllegalArgumentException("MagicCosmetics has no data for " + p.getName() + " (not installed?)");
        data.setZone(onOff.equalsIgnoreCase("on"));
        server.print("[zone] " + p.getName() + " " + (data.isZone() ? "entered" : "left") + " a cosmetics zone");
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("Unknown material " + name);
        return m;
    }

    private void said(StandInPlayer p, String text) {
        if (text.startsWith("/")) {
            server.getLogger().info(p.getName() + " issued server command: " + text);
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, text);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) server.dispatchCommand(p, event.getMessage().substring(1));
            return;
        }
        // The chat event is fired on the console's own thread, even though it is marked async; the
        // server fires player chat from a thread other than the main server thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, text, new HashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        String message = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
        server.getLogger().info(ChatColor.stripColor(message));
        event.getRecipients().forEach(r -> r.sendMessage(message));
    }

    private void tab(String who, String partial) {
        CommandSender sender = who.equalsIgnoreCase("console") ? server.getConsoleSender() : player(who);
        String[] parts = (partial.startsWith("/") ? partial.substring(1) : partial).split(" ", -1);
        List<String> result = new ArrayList<>();
        if (parts.length == 1) {
            for (String label : server.getCommands().keySet()) {
                if (label.startsWith(parts[0].toLowerCase(Locale.ROOT))) result.add(label);
            }
        } else {
            PluginCommand command = server.getPluginCommand(parts[0]);
            if (command != null) {
                List<String> completions = command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                if (completions != null) result.addAll(completions);
            }
        }
        String line = "[tab] " + (result.isEmpty() ? "(none)" : String.join(", ", result));
        if (sender instanceof StandInPlayer) server.tell((StandInPlayer) sender, line);
        else server.print("console: " + line);
    }

    private void cursor(StandInPlayer p, String what) {
        if (what.equalsIgnoreCase("hand")) {
            ItemStack hand = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
            p.setItemOnCursor(hand);
            p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
        } else {
            p.setItemOnCursor(new ItemStack(material(what)));
        }
    }

    private void tp(StandInPlayer p, String[] a) {
        World world = server.getWorld(a[2]);
        if (world == null) throw new IllegalArgumentException("No world named " + a[2]);
        Location to = new Location(world, Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]),
                a.length > 7 ? Float.parseFloat(a[6]) : 0, a.length > 7 ? Float.parseFloat(a[7]) : 0);
        p.teleport(to, PlayerTeleportEvent.TeleportCause.COMMAND);
    }

    private static Block block(StandInPlayer p, String[] a) {
        return p.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }

    private void interact(StandInPlayer p, Action action, String[] a) {
        Block block = action == Action.RIGHT_CLICK_AIR ? null : block(p, a);
        ItemStack item = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, item, block, EquipmentSlot.HAND));
    }

    private void place(StandInPlayer p, Block block) {
        ItemStack item = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        if (item == null) throw new IllegalArgumentException(p.getName() + " holds nothing to place");
        Material before = block.getType();
        ((StandInWorld) block.getWorld()).setType(block.getX(), block.getY(), block.getZ(), item.getType());
        // The block placed against is always the one directly below. The server passes the block
        // whose face the player clicked, which can be on any side.
        Block against = block.getWorld().getBlockAt(block.getX(), block.getY() - 1, block.getZ());
        BlockPlaceEvent event = new BlockPlaceEvent(block, against, item, p, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            block.setType(before);
        } else if (p.getGameMode() != GameMode.CREATIVE) {
            item.setAmount(item.getAmount() - 1);
        }
    }

    private void breakBlock(StandInPlayer p, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    private void entity(StandInPlayer p, int id, boolean attack) {
        Entity target = server.getEntity(id);
        if (target == null) {
            try {
                p.useEntity(id, attack);
            } catch (UnsupportedOperationException ex) {
                throw new IllegalArgumentException("No entity " + id + ": " + ex.getMessage());
            }
        } else if (attack) {
            // This only fires the event, with a fixed damage of 1, and the target's health is
            // never changed. The server fires it with the attack's real damage and then applies
            // that damage.
            server.getPluginManager().callEvent(new EntityDamageByEntityEvent(p, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1));
        } else {
            // The position passed is the target's location minus the player's. The server passes
            // the point that was clicked, relative to the target's location.
            Vector at = target.getLocation().toVector().subtract(p.getLocation().toVector());
            server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(p, target, at, EquipmentSlot.HAND));
            server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
        }
    }

    private void sneak(StandInPlayer p) {
        PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(p, !p.isSneaking());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        p.setSneaking(event.isSneaking());
        server.tell(p, "[sneak] " + (p.isSneaking() ? "on" : "off"));
    }

    /** A click on a raw slot: the event first, then (unless cancelled) what the client would do with the cursor. */
    private void click(StandInPlayer p, int raw, ClickType type) {
        InventoryView view = p.getOpenInventory();
        if (raw < 0 || raw >= view.countSlots()) throw new IllegalArgumentException("Slot " + raw + " is outside 0.." + (view.countSlots() - 1));
        InventoryClickEvent event = new InventoryClickEvent(view, raw, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || p.getOpenInventory().getTopInventory() != view.getTopInventory()) return;
        Inventory inv = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        ItemStack current = inv.getItem(slot);
        ItemStack cursor = p.getItemOnCursor().getType().isAir() ? null : p.getItemOnCursor();
        switch (type) {
            case SHIFT_LEFT:
            case SHIFT_RIGHT: {
                Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                // When nothing is open, the other side is the player's crafting view and a
                // shift-click moves nothing. In the game it moves the stack between the hotbar and
                // main storage, or into an armour slot.
                if (current == null || other.getType() == InventoryType.CRAFTING) return;
                inv.setItem(slot, other.addItem(current).get(0));
                return;
            }
            case DROP:
                if (current == null) return;
                ItemStack one = current.clone();
                one.setAmount(1);
                current.setAmount(current.getAmount() - 1);
                inv.setItem(slot, current);
                p.getWorld().dropItem(p.getLocation(), one);
                return;
            case RIGHT:
                if (cursor == null && current != null) {
                    ItemStack half = current.clone();
                    half.setAmount((current.getAmount() + 1) / 2);
                    current.setAmount(current.getAmount() - half.getAmount());
                    inv.setItem(slot, current);
                    p.setItemOnCursor(half);
                } else if (cursor != null && (current == null || current.isSimilar(cursor) && current.getAmount() < current.getMaxStackSize())) {
                    ItemStack placed = cursor.clone();
                    placed.setAmount(current == null ? 1 : current.getAmount() + 1);
                    inv.setItem(slot, placed);
                    cursor.setAmount(cursor.getAmount() - 1);
                    p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                } else if (cursor != null) {
                    swap(p, inv, slot, current, cursor);
                }
                return;
            default:
                if (cursor != null && current != null && current.isSimilar(cursor)) {
                    int move = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
                    current.setAmount(current.getAmount() + move);
                    inv.setItem(slot, current);
                    cursor.setAmount(cursor.getAmount() - move);
                    p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                } else {
                    swap(p, inv, slot, current, cursor);
                }
        }
    }

    private static void swap(StandInPlayer p, Inventory inv, int slot, ItemStack current, ItemStack cursor) {
        inv.setItem(slot, cursor);
        p.setItemOnCursor(current);
    }

    private void inv(StandInPlayer p) {
        Inventory inv = p.getInventory();
        server.tell(p, "[inv] held slot " + p.getInventory().getHeldItemSlot() + ", cursor " + describe(p.getItemOnCursor()));
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) server.tell(p, "[inv " + i + "] " + describe(inv.getItem(i)));
        }
    }

    private void look(StandInPlayer p) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (top.getType() == InventoryType.CRAFTING) {
            server.tell(p, "[look] nothing open");
            return;
        }
        server.tell(p, "[look] " + ChatColor.stripColor(view.getTitle()) + " (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            if (top.getItem(i) != null) server.tell(p, "[look " + i + "] " + describe(top.getItem(i)));
        }
    }

    /** One line for an item: type, amount, name, lore, enchantments, flags, model data, tags. */
    public static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) return "empty";
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) sb.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        if (meta.hasLore()) sb.append(" lore=[").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
        if (meta.hasEnchants()) {
            List<String> ench = new ArrayList<>();
            meta.getEnchants().forEach((e, l) -> ench.add(e.getName() + "=" + l));
            sb.append(" enchants=").append(ench);
        }
        if (!meta.getItemFlags().isEmpty()) sb.append(" flags=").append(meta.getItemFlags());
        if (meta.hasCustomModelData()) sb.append(" model=").append(meta.getCustomModelData());
        if (meta.isUnbreakable()) sb.append(" unbreakable");
        if (!item.getTags().isEmpty()) sb.append(" tags=").append(item.getTags());
        return sb.toString();
    }
}
