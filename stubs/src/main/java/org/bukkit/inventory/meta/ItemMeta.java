package org.bukkit.inventory.meta;

import java.util.List;

/** Stand-in for an item's name and lore. */
public interface ItemMeta {

	void setDisplayName(String name);

	void setLore(List<String> lore);
}
