// Stand-in for the server's players (implements org.bukkit.entity.Player), printing what the player is shown.
package org.bukkit.craftbukkit;

import com.mojang.authlib.GameProfile;
import java.util.Locale;
import java.util.UUID;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInLivingEntity implements Player {
    private final String name;
    private final UUID uuid;
    private final GameProfile profile;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInInventory crafting = new StandInInventory(this, 5, "Crafting", InventoryType.CRAFTING);
    private StandInInventory openTop;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private float flySpeed = 0.1f;
    private boolean sneaking, op;

    public StandInPlayer(String name, UUID uuid) {
        super(nextEntityId(), StandInServer.get().getWorlds().get(0).getSpawnLocation());
        this.name = name;
        this.uuid = uuid;
        this.profile = new GameProfile(uuid, name);
    }

    private StandInServer server() {
        return StandInServer.get();
    }

    private void show(String line) {
        server().tell(this, line);
    }

    private static String strip(String s) {
        return s == null ? "" : ChatColor.stripColor(s);
    }

    public GameProfile getProfile() { return profile; }

    /** Prints a packet the plug-in sent to this player. */
    public void receivePacket(Object packet) {
        show("[packet] " + packet);
    }

    /** The client uses (attack/interact) an entity the server only knows from packets; each version's CraftPlayer does it. */
    public void useEntity(int entityId, boolean attack) {
        throw new UnsupportedOperationException("This server version has no packet entities");
    }

    public void setOp(boolean value) { op = value; }
    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public boolean isOnline() { return server().getPlayer(uuid) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean hasPermission(String perm) { return server().hasPermission(op, perm); }
    @Override public boolean isPermissionSet(String perm) { return op || server().isPermissionDeclared(perm); }
    @Override public boolean performCommand(String command) { return server().dispatchCommand(this, command); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public float getFlySpeed() { return flySpeed; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR, 0) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item.clone(); }

    @Override
    public void setFlySpeed(float value) {
        if (value < -1 || value > 1) throw new IllegalArgumentException(value + " is too high");
        flySpeed = value;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        for (String line : strip(message).split("\n", -1)) show(line);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Only the title and subtitle text is shown. The fade-in, stay and fade-out times are
        // ignored here, while on a real server they set how long the client shows the title.
        show("[title] " + strip(title) + " | " + strip(subtitle));
    }

    @Override
    public void resetTitle() {
        show("[title] reset");
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.name(), volume, pitch);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        // Nothing is played in any world. The location and, in the overloads that delegate here,
        // the sound category are ignored, while a real server plays the sound at that location in
        // that category.
        show("[sound] " + sound + " " + volume + " " + pitch);
    }

    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        playSound(location, sound, volume, pitch);
    }

    @Override
    public void stopSound(String sound) {
        show("[sound] stop " + sound);
    }

    @Override
    public void stopSound(String sound, SoundCategory category) {
        stopSound(sound);
    }

    @Override
    public void sendBlockChange(Location location, BlockData block) {
        // The block is only printed as its coordinates and material, and the player's world is not
        // touched. A real server sends the whole block state to the client.
        Location at = new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        show("[block] " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + " " + block.getMaterial());
    }

    @Override
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server().getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        Location l = event.getTo();
        location = l.clone();
        show(String.format(Locale.ROOT, "[teleport] %s %.2f %.2f %.2f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ(),
                l.getYaw(), l.getPitch()));
        return true;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("Mode cannot be null");
        if (mode == gameMode) return;
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        server().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        gameMode = mode;
        show("[gamemode] " + mode);
    }

    @Override
    public InventoryView getOpenInventory() {
        return new StandInInventoryView(openTop != null ? openTop : crafting, this);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openTop != null) closeInventory();
        openTop = (StandInInventory) inventory;
        openTop.getViewers().add(this);
        show("[open] " + strip(openTop.getTitle()));
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        if (openTop == null) return;
        InventoryView view = getOpenInventory();
        StandInInventory top = openTop;
        openTop = null;
        top.getViewers().remove(this);
        show("[close] " + strip(top.getTitle()));
        server().getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (cursor != null) {
            ItemStack back = cursor;
            cursor = null;
            for (ItemStack rest : inventory.addItem(back).values()) getWorld().dropItem(getLocation(), rest);
        }
    }

    @Override
    public EntityEquipment getEquipment() {
        return new EntityEquipment() {
            @Override public void setItemInMainHand(ItemStack item) { inventory.setItemInMainHand(item); }
            @Override public void setHelmet(ItemStack helmet) { inventory.setHelmet(helmet); }
        };
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + "}";
    }
}
