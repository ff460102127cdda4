package org.bukkit.inventory;

/** Stand-in for an inventory: numbered slots with an owner and a title. */
public class Inventory {
	private final InventoryHolder holder;
	private final ItemStack[] items;
	private final String title;

	public Inventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.items = new ItemStack[size];
		this.title = title;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public int getSize() {
		return items.length;
	}

	public String getTitle() {
		return title;
	}

	public synchronized ItemStack getItem(int slot) {
		return items[slot];
	}

	public synchronized void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public synchronized ItemStack[] getContents() {
		return items.clone();
	}

	public synchronized void remove(ItemStack item) {
		for (int i = 0; i < items.length; i++) {
			// Matches by identity; Bukkit removes every stack equal to the item.
			if (items[i] == item) {
				items[i] = null;
			}
		}
	}
}
