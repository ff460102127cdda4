package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player using an entity. */
public class PlayerInteractEntityEvent extends PlayerEvent {

	public PlayerInteractEntityEvent(Player player) {
		super(player);
	}
}
