package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** Stand-in for a server world: it only reports the items dropped into it. */
public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public void dropItem(Location location, ItemStack item) {
		System.out.println("[" + name + "] dropped " + item + " at " + location);
	}
}
