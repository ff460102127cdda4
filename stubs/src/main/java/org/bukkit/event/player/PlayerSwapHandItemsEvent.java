package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player swapping hands. */
public class PlayerSwapHandItemsEvent extends PlayerEvent {

	public PlayerSwapHandItemsEvent(Player player) {
		super(player);
	}
}
