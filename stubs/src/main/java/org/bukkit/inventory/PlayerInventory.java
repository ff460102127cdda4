package org.bukkit.inventory;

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
		heldItemSlot = slot;
	}
}
