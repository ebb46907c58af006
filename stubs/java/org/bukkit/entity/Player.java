// Stand-in for the Bukkit API (org.bukkit.entity.Player), written from this plug-in's and adventure's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

/**
 * Holds only some Bukkit Player methods; Bukkit's also extends Conversable and
 * PluginMessageRecipient, reaching CommandSender through Entity.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void resetTitle();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    void stopSound(String sound);

    void stopSound(String sound, SoundCategory category);

    boolean performCommand(String command);

    void sendBlockChange(Location location, BlockData block);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    float getFlySpeed();

    void setFlySpeed(float value);
}
