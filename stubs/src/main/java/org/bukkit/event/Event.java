package org.bukkit.event;

/** Stand-in for a server event; any event can be cancelled by a listener. */
public abstract class Event {
	private boolean cancelled = false;

	public HandlerList getHandlers() {
		return null;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
