/*
 * Balances are kept by name, and depositPlayer returns the new balance, where Vault's returns an
 * EconomyResponse.
 */
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Stand-in for Vault's economy: balances kept by player name. */
public class Economy {
	private final Map<String, Double> balances = new ConcurrentHashMap<String, Double>();

	public double depositPlayer(Player player, double amount) {
		return depositPlayer(player.getName(), amount);
	}

	public synchronized double depositPlayer(String playerName, double amount) {
		double balance = getBalance(playerName) + amount;
		balances.put(playerName, balance);
		return balance;
	}

	public double getBalance(String playerName) {
		Double balance = balances.get(playerName);
		return balance == null ? 0 : balance;
	}
}
