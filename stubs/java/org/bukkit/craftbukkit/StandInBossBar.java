// Stand-in for the server's boss bars (implements org.bukkit.boss.BossBar), printing what each player is shown.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;

    public StandInBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        if (color == null) throw new NullPointerException("Bar color cannot be null");
        this.title = title;
        this.color = color;
        this.style = style;
        this.flags.addAll(List.of(flags));
    }

    private void show(Player player, String what) {
        StandInServer.get().tell(player, "[bossbar] " + what + " " + ChatColor.stripColor(title));
    }

    @Override public String getTitle() { return title; }
    /**
     * Colour, style, flag and progress changes are only stored here, while a real server updates
     * the bar on clients. Only title and visibility changes are printed.
     */
    @Override public void setColor(BarColor color) { this.color = color; }
    @Override public void setStyle(BarStyle style) { this.style = style; }
    @Override public void addFlag(BarFlag flag) { flags.add(flag); }
    @Override public void removeFlag(BarFlag flag) { flags.remove(flag); }
    /**
     * Any value is kept here, while a real server rejects progress outside 0 to 1.
     */
    @Override public void setProgress(double progress) { this.progress = progress; }
    @Override public List<Player> getPlayers() { return new ArrayList<>(players); }
    @Override public boolean isVisible() { return visible; }

    @Override
    public void setTitle(String title) {
        boolean changed = !java.util.Objects.equals(this.title, title);
        this.title = title;
        if (changed && visible) players.forEach(p -> show(p, "title"));
    }

    @Override
    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        if (visible) show(player, "show");
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player) && visible) show(player, "hide");
    }

    @Override
    public void removeAll() {
        for (Player p : getPlayers()) removePlayer(p);
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        players.forEach(p -> show(p, visible ? "show" : "hide"));
    }
}
