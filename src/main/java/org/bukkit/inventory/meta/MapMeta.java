/*
 * Item metadata for map items, exposing a settable numeric map id.
 */
package org.bukkit.inventory.meta;

public interface MapMeta extends ItemMeta {

	void setMapId(int i);

	int getMapId();

}
