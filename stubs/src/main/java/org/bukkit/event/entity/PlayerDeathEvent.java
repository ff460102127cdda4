package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the event of a player dying, with the items that will drop. */
public class PlayerDeathEvent extends Event {
	private final Player entity;
	private final List<ItemStack> drops;
	private final boolean keepInventory;

	public PlayerDeathEvent(Player entity, List<ItemStack> drops, boolean keepInventory) {
		this.entity = entity;
		this.drops = drops;
		this.keepInventory = keepInventory;
	}

	public Player getEntity() {
		return entity;
	}

	public List<ItemStack> getDrops() {
		return drops;
	}

	public boolean getKeepInventory() {
		return keepInventory;
	}
}
