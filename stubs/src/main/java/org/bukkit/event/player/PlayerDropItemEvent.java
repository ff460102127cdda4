package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player dropping the held item. */
public class PlayerDropItemEvent extends PlayerEvent {

	public PlayerDropItemEvent(Player player) {
		super(player);
	}
}
