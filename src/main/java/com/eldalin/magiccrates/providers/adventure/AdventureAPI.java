package com.eldalin.magiccrates.providers.adventure;

import com.eldalin.magiccrates.MagicCrates;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public class AdventureAPI {
    private final MiniMessage miniMessage;
    private final BukkitAudiences audiences;
    private MagicCrates plugin;

    public AdventureAPI(MagicCrates plugin){
        this.plugin = plugin;
        this.audiences = BukkitAudiences.create(plugin);
        this.miniMessage = MiniMessage.miniMessage();
    }

    public void sendComponent(Player player, String msg){
        audiences.player(player).sendMessage(miniMessage.deserialize(msg));
    }

    public String legacyComponent(String msg){
        // Converts MiniMessage tags to section-sign legacy codes, e.g. "<red>Hi" becomes "§cHi".
        // Text that already holds section signs (as Crate.save writes it) is legacy already, and
        // MiniMessage refuses it.
        if(msg.indexOf('§') >= 0) return msg;
        return LegacyComponentSerializer.legacySection().serialize(miniMessage.deserialize(msg));
    }

    public String adventureComponent(String msg){
        // Parses and re-serializes, so the result is MiniMessage's normalized form, not
        // necessarily the input text.
        return miniMessage.serialize(miniMessage.deserialize(msg));
    }
}
