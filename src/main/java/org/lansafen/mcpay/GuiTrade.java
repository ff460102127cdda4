/*
 * Holds one pending payment: the map item and its MapView, the order number, a location, and a
 * countdown field that starts at 60.
 */
package org.lansafen.mcpay;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapView;

public class GuiTrade {
	public MapView map;
	public ItemStack item;
	public String order_on;
	public Location loc;
	public int time = 60;

	public GuiTrade(ItemStack item, MapView map, String order_on, Location loc) {
		this.map = map;
		this.item = item;
		this.order_on = order_on;
		this.loc = loc;
	}
}
