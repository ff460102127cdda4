package org.bukkit.event;

/** Stand-in for an event's list of handlers; the plug-in manager finds handlers by parameter type instead. */
public class HandlerList {
}
