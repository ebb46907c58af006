// Stand-in for the Bukkit API (org.bukkit.boss.BossBar), written from this plug-in's and adventure's calls.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    void setColor(BarColor color);

    void setStyle(BarStyle style);

    void addFlag(BarFlag flag);

    void removeFlag(BarFlag flag);

    void setProgress(double progress);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();

    void setVisible(boolean visible);

    boolean isVisible();
}
