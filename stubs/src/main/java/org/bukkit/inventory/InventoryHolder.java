package org.bukkit.inventory;

/** Stand-in for whatever owns an inventory window. */
public interface InventoryHolder {

	Inventory getInventory();
}
