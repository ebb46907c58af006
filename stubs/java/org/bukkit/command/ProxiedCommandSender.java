// Stand-in for the Bukkit API (org.bukkit.command.ProxiedCommandSender), needed by adventure-platform-bukkit.
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
    CommandSender getCallee();
}
