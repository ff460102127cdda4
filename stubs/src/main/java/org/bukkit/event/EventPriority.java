package org.bukkit.event;

/** Stand-in for the order in which handlers are called, lowest first. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
