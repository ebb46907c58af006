// Stand-in for the Bukkit API (org.bukkit.command.Command), written from this plug-in's calls.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    /**
     * Empty here, while Bukkit defaults the usage to "/" plus the command name.
     */
    private String usage = "";
    private String description = "";
    private String permission;
    private String permissionMessage;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Gives null here, while Bukkit lists matching online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return null;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public void setPermission(String permission) { this.permission = permission; }
    public Command setPermissionMessage(String message) { this.permissionMessage = message; return this; }

    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) return true;
        }
        // Sent unsplit, even when empty, while Bukkit skips an empty message and sends each line
        // separately.
        target.sendMessage(permissionMessage != null ? permissionMessage.replace("<permission>", permission)
                : "\u00a7cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    @Override
    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
