package org.bukkit.map;

import org.bukkit.entity.Player;

/** Stand-in for what draws a map's picture. */
public abstract class MapRenderer {

	public abstract void render(MapView map, MapCanvas canvas, Player player);
}
