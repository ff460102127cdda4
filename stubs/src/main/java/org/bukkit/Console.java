package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in server's console: starts the server with its plug-ins and runs each typed line on the main thread. */
public class Console {

	/** Args: the run folder and the server version (defaults run and 1.12.2), then optionally catserver: every map gets id 0. */
	public static void main(String[] args) throws Exception {
		Server server = start(new File(args.length > 0 ? args[0] : "run"), args.length > 1 ? args[1] : "1.12.2", true, args.length > 2 && args[2].equals("catserver"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			run(line);
		}
		server.stop();
		System.exit(0);
	}

	/** Starts the server; with economy, the Vault and PlayerPoints stand-ins load before the plugin.yml plug-in. */
	public static Server start(File folder, String version, boolean economy, boolean catserver) throws IOException {
		final Server server = new Server(folder, version, catserver);
		final List<String> descriptions = new ArrayList<String>();
		if (economy) {
			descriptions.add("name: Vault\nmain: net.milkbowl.vault.Vault\nversion: stand-in");
			descriptions.add("name: PlayerPoints\nmain: org.black_ixx.playerpoints.PlayerPoints\nversion: stand-in");
		}
		try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			descriptions.add(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
		server.getScheduler().callSync(new Runnable() {
			public void run() {
				for (String description : descriptions) {
					try {
						server.loadPlugin(description);
					} catch (Exception e) {
						throw new IllegalStateException("Could not load plug-in", e);
					}
				}
			}
		});
		return server;
	}

	/** Runs one console line on the main thread and waits for it; a failure is logged. */
	public static void run(final String line) {
		Bukkit.getScheduler().callSync(new Runnable() {
			public void run() {
				try {
					execute(line.trim().split(" +"), line.trim());
				} catch (RuntimeException e) {
					Bukkit.getLogger().log(Level.WARNING, "Could not run: " + line, e);
				}
			}
		});
	}

	private static void execute(String[] words, String line) {
		Server server = Bukkit.getServer();
		if (words[0].equals("join")) {
			server.join(words[1], words.length > 2 && words[2].equals("op"));
			return;
		}
		Player p = words.length > 1 ? server.getPlayerExact(words[1]) : null;
		PlayerInventory own = p == null ? null : p.getInventory();
		// Words such as join, click, give and die act as a player would; a real server console has
		// no such commands and only dispatches lines, as the last branch does here.
		if (Arrays.asList("quit", "cmd", "click", "look", "give", "hold", "move", "interact", "interactentity", "damage", "swap", "drop", "die").contains(words[0]) && p == null) {
			System.out.println("No player " + (words.length > 1 ? words[1] : ""));
		} else if (words[0].equals("quit")) {
			server.quit(p);
		} else if (words[0].equals("cmd")) {
			server.dispatchCommand(p, line.split(" +", 3)[2]);
		} else if (words[0].equals("click")) {
			server.getPluginManager().callEvent(new InventoryClickEvent(p, p.getOpenInventory().getTopInventory(), Integer.parseInt(words[2])));
		} else if (words[0].equals("look")) {
			Inventory top = p.getOpenInventory().getTopInventory();
			if (top != own) {
				show("window " + top.getTitle(), top);
			}
			show("inventory, held slot " + own.getHeldItemSlot(), own);
		} else if (words[0].equals("give")) {
			own.setItem(Integer.parseInt(words[2]), new ItemStack(Material.valueOf(words[3]), words.length > 4 ? Integer.parseInt(words[4]) : 1));
		} else if (words[0].equals("hold")) {
			int slot = Integer.parseInt(words[2]);
			if (!call(new PlayerItemHeldEvent(p, slot))) {
				own.setHeldItemSlot(slot);
			}
		} else if (words[0].equals("move")) {
			Location from = p.getLocation();
			Location to = new Location(p.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
			if (!call(new PlayerMoveEvent(p, to)) && p.getLocation() == from) {
				p.teleport(to);
			}
			System.out.println("[" + p.getName() + "] at " + p.getLocation());
		} else if (words[0].equals("interact")) {
			call(new PlayerInteractEvent(p));
		} else if (words[0].equals("interactentity")) {
			call(new PlayerInteractEntityEvent(p));
		} else if (words[0].equals("damage")) {
			call(new EntityDamageEvent(p));
		} else if (words[0].equals("swap")) {
			call(new PlayerSwapHandItemsEvent(p));
		} else if (words[0].equals("drop")) {
			// The whole held stack drops at once, whereas the game's plain drop key throws a
			// single item.
			ItemStack held = own.getItem(own.getHeldItemSlot());
			if (held != null && !call(new PlayerDropItemEvent(p))) {
				own.setItem(own.getHeldItemSlot(), null);
				p.getWorld().dropItem(p.getLocation(), held);
			}
		} else if (words[0].equals("die")) {
			boolean keep = words.length > 2 && words[2].equals("keep");
			List<ItemStack> drops = new ArrayList<ItemStack>();
			for (int slot = 0; slot < own.getSize() && !keep; slot++) {
				if (own.getItem(slot) != null) {
					drops.add(own.getItem(slot));
					own.setItem(slot, null);
				}
			}
			call(new PlayerDeathEvent(p, drops, keep));
			for (ItemStack drop : drops) {
				if (drop.getAmount() > 0) {
					p.getWorld().dropItem(p.getLocation(), drop);
				}
			}
		} else {
			server.dispatchCommand(server.getConsoleSender(), line);
		}
	}

	/** Calls the event and tells whether a listener cancelled it. */
	private static boolean call(Event event) {
		Bukkit.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	private static void show(String heading, Inventory inventory) {
		System.out.println(heading + ":");
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			if (inventory.getItem(slot) != null) {
				System.out.println("  " + slot + ": " + inventory.getItem(slot));
			}
		}
	}
}
