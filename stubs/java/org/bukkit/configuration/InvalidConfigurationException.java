// Stand-in for the Bukkit API (org.bukkit.configuration.InvalidConfigurationException), written from this plug-in's calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
