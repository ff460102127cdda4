package org.bukkit.event;

/** Stand-in for a class whose @EventHandler methods receive events. */
public interface Listener {
}
