package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapView;

/** Stand-in for an online player; what the player would see is printed as "[name] ..." lines. */
public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	private final PlayerInventory inventory = new PlayerInventory();
	private volatile Location location;
	private volatile Inventory open;

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.op = op;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public void sendTitle(String title, String subtitle) {
		System.out.println("[" + name + "] title: " + title + " | " + subtitle);
	}

	/** Servers before 1.11 have no title timings. */
	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		if (!Bukkit.getServer().isAtLeast("1.11")) {
			throw new NoSuchMethodError("Player.sendTitle(String, String, int, int, int)");
		}
		System.out.println("[" + name + "] title: " + title + " | " + subtitle + " (" + fadeIn + "/" + stay + "/" + fadeOut + ")");
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** With no window open, the top inventory is the player's own. */
	public InventoryView getOpenInventory() {
		Inventory top = open;
		return new InventoryView(top == null ? inventory : top);
	}

	public void openInventory(Inventory inventory) {
		InventoryOpenEvent event = new InventoryOpenEvent(this, inventory);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			open = inventory;
			System.out.println("[" + name + "] window opened: " + inventory.getTitle());
		}
	}

	/**
	 * Fires no InventoryCloseEvent, which Bukkit would.
	 */
	public void closeInventory() {
		if (open != null) {
			open = null;
			System.out.println("[" + name + "] window closed");
		}
	}

	public void updateInventory() {
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Returns the stored object; Bukkit returns a new copy each call.
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * Fires no teleport event and always returns true; Bukkit fires PlayerTeleportEvent and
	 * returns false if it is cancelled.
	 */
	public boolean teleport(Location location) {
		this.location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
		return true;
	}

	public void sendMap(MapView map) {
		System.out.println("[" + name + "] map " + map.getId() + " shown: " + map.render(this));
	}
}
