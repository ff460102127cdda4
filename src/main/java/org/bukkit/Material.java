/*
 * Defines a small fixed set of material constants and looks one up by exact, case-sensitive name.
 */
package org.bukkit;

public enum Material {
	LIME_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, FILLED_MAP, LIGHT_BLUE_STAINED_GLASS_PANE, STAINED_GLASS_PANE, ENCHANTED_BOOK, PAPER, ARROW, ANVIL, REDSTONE, MAP, AIR, THIN_GLASS, IRON_FENCE, CARPET;

	public static Material getMaterial(String name, boolean legacy) {
		for (Material m : values()) {
			if (m.name().equals(name)) {
				return m;
			}
		}
		// Reached when no constant's name matches, including when name is null, since equals(null)
		// is false.
		return null;
	}
}
