// Stand-in for the Bukkit API (org.bukkit.command.CommandException), written from this plug-in's calls.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
