package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player using an item or block. */
public class PlayerInteractEvent extends PlayerEvent {

	public PlayerInteractEvent(Player player) {
		super(player);
	}
}
