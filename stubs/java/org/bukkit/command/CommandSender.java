// Stand-in for the Bukkit API (org.bukkit.command.CommandSender), written from this plug-in's calls.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    Server getServer();

    boolean hasPermission(String name);

    boolean isPermissionSet(String name);
}
