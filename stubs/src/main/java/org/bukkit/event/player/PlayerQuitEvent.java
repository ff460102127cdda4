package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player leaving. */
public class PlayerQuitEvent extends PlayerEvent {

	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
