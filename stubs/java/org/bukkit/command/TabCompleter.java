// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter), written from this plug-in's calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
