/*
 * Builds boss bars from the plugin's config and messages files and keeps them in a map keyed by
 * message id. The default constructor loads immediately, and reload rebuilds the map in place.
 * getClone copies the map, so the clone holds the same BossBar objects. The bar color is read
 * before any bar is created, and every bar uses it.
 */
package com.eldalin.magiccrates.cache;

import com.eldalin.magiccrates.MagicCrates;
import com.eldalin.magiccrates.files.FileCreator;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;

public class BossBars {
    /**
     * Resolved when the instance is created, so the plugin instance must exist first.
     */
    private final MagicCrates plugin = MagicCrates.getInstance();
    private final Map<String, BossBar> bossBars;
    private BarColor barColor = BarColor.YELLOW;

    public BossBars(){
        this(new HashMap<>());
        load();
    }

    /**
     * Used by getClone; this path skips load, so the map is used exactly as passed.
     */
    public BossBars(Map<String, BossBar> bossBars){
        this.bossBars = bossBars;
    }

    private void load(){
        // Clearing first means a message removed from the file loses its bar on reload.
        bossBars.clear();
        FileCreator config = plugin.getConfig();
        try {
            // An invalid color is logged and barColor keeps its earlier value, which is YELLOW,
            // the bundled config's color, on the first load.
            barColor = BarColor.valueOf(config.getString("bossbar-color").toUpperCase());
        }catch (IllegalArgumentException exception){
            plugin.getLogger().severe("Bossbar color in config path: bossbar-color Not Valid!");
        }
        FileCreator messages = plugin.getMessages();
        // Without this section, the map stays empty and getBossBar returns null for every id.
        if(!messages.contains("bossbar-message")) return;
        String openingCrate = messages.getString("bossbar-message.opening-crate");
        if(openingCrate != null){
            BossBar bossBar = plugin.getServer().createBossBar(openingCrate, barColor, BarStyle.SOLID, new BarFlag[0]);
            bossBar.setVisible(true);
            bossBars.put("opening-crate", bossBar);
        }
        String reclaimReward = messages.getString("bossbar-message.reclaim-reward");
        if(reclaimReward != null){
            BossBar bossBar = plugin.getServer().createBossBar(reclaimReward, barColor, BarStyle.SOLID, new BarFlag[0]);
            bossBar.setVisible(true);
            bossBars.put("reclaim-reward", bossBar);
        }
        String rerollCrate = messages.getString("bossbar-message.reroll-crate");
        if(rerollCrate != null){
            BossBar bossBar = plugin.getServer().createBossBar(rerollCrate, barColor, BarStyle.SOLID, new BarFlag[0]);
            bossBar.setVisible(true);
            bossBars.put("reroll-crate", bossBar);
        }
    }

    public void reload(){
        load();
    }

    public BossBars getClone(){
        return new BossBars(new HashMap<>(bossBars));
    }

    public Map<String, BossBar> getBossBars() {
        return bossBars;
    }

    public BossBar getBossBar(String id) {
        return bossBars.get(id);
    }
}
