package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player selecting another hotbar slot. */
public class PlayerItemHeldEvent extends PlayerEvent {
	private final int newSlot;

	public PlayerItemHeldEvent(Player player, int newSlot) {
		super(player);
		this.newSlot = newSlot;
	}

	public int getNewSlot() {
		return newSlot;
	}
}
