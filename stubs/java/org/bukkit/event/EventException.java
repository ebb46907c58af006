// Stand-in for the Bukkit API (org.bukkit.event.EventException), written from this plug-in's calls.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
