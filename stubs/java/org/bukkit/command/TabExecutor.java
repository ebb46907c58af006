// Stand-in for the Bukkit API (org.bukkit.command.TabExecutor), written from this plug-in's calls.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
