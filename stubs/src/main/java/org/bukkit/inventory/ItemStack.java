/*
 * Has no equals, so stacks compare by identity, unlike Bukkit's, which compares type, amount,
 * durability and meta.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;

/** Stand-in for a stack of items; every item's meta is also a map meta. */
public class ItemStack {
	private final Material type;
	private int amount;
	private final short durability;
	private Meta meta = new Meta();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public ItemMeta getItemMeta() {
		return meta.copy();
	}

	public void setItemMeta(ItemMeta itemMeta) {
		// A null meta throws here; Bukkit takes null as clearing the meta.
		meta = ((Meta) itemMeta).copy();
	}

	@Override
	public String toString() {
		return type + " x" + amount + " durability " + durability + (meta.mapId != 0 ? " map " + meta.mapId : "") + (meta.name != null ? " name " + meta.name : "") + (meta.lore != null ? " lore " + meta.lore : "");
	}

	private static class Meta implements MapMeta {
		private String name;
		private List<String> lore;
		private int mapId;

		private Meta copy() {
			Meta copy = new Meta();
			copy.name = name;
			copy.lore = lore == null ? null : new ArrayList<String>(lore);
			copy.mapId = mapId;
			return copy;
		}

		public void setDisplayName(String name) {
			this.name = name;
		}

		public void setLore(List<String> lore) {
			this.lore = lore;
		}

		public void setMapId(int mapId) {
			this.mapId = mapId;
		}

		public int getMapId() {
			return mapId;
		}
	}
}
