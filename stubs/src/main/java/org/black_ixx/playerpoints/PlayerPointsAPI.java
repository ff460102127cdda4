package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for PlayerPoints' API: points kept by player name. */
public class PlayerPointsAPI {
	private final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();

	/**
	 * Here give always succeeds, whereas PlayerPoints may refuse through its cancellable change
	 * event.
	 */
	public synchronized boolean give(String playerName, int amount) {
		points.put(playerName, look(playerName) + amount);
		return true;
	}

	public int look(String playerName) {
		Integer balance = points.get(playerName);
		return balance == null ? 0 : balance;
	}
}
