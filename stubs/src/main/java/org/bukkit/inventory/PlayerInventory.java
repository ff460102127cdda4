package org.bukkit.inventory;

import org.bukkit.Bukkit;

/** Stand-in for a player's own 36 slots, 0 to 8 being the hotbar. */
public class PlayerInventory extends Inventory {
	private volatile int heldItemSlot = 0;

	public PlayerInventory() {
		super(null, 36, "Inventory");
	}

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		mainThread();
		heldItemSlot = slot;
	}

	@Override
	public void setItem(int slot, ItemStack item) {
		mainThread();
		super.setItem(slot, item);
	}

	/** A player's inventory may be changed on the main thread only; other threads are refused. */
	private static void mainThread() {
		if (!Bukkit.isPrimaryThread()) {
			throw new IllegalStateException("Player inventory changed off the main thread");
		}
	}
}
