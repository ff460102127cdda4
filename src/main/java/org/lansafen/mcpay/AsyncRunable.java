/*
 * A polling task that fetches pending deliveries from the give_trade endpoint. Entries whose
 * player is online are queued into the shared static trade list. The static start flag and the
 * list act as a gate: a poll runs only when no fetch is marked in progress and the queue is empty.
 * The flag is cleared here only when a poll leaves nothing queued.
 */
package org.lansafen.mcpay;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.lansafen.mcpay.util.Http;
import org.lansafen.mcpay.util.json.GiveTrade;

public class AsyncRunable implements Runnable {
	public static boolean start = false;
	public static List<GiveTrade.Trade> trade = new ArrayList<>();
	private McPay main = McPay.main;

	@Override
	public void run() {
		// A pending fetch or a non-empty queue makes this run a no-op.
		if (start || trade.size() > 0) {

		} else {
			try {
				// getOnlinePlayers is called reflectively because its result may be a Collection
				// or a Player[], and both shapes are handled below.
				Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
				Method method = bukkitClass.getMethod("getOnlinePlayers");
				Object obj = method.invoke(null);
				if (obj instanceof Collection) {
					@SuppressWarnings("unchecked")
					Collection<? extends Player> players = (Collection<? extends Player>) obj;
					// With nobody online, no request is made.
					if (players.size() == 0) {
						return;
					}
				} else {
					Player[] players = (Player[]) obj;
					if (players.length == 0) {
						return;
					}
				}

			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}

			// Set before the network call, so overlapping runs see the gate closed.
			start = true;
			Map<String, String> data = new HashMap<>();
			data.put("sid", main.getConfig().getString("commercial_tenant.sid"));
			data.put("key", main.getConfig().getString("commercial_tenant.key"));
			data.put("api_versions", main.api_versions);
			String json = Http.httpURLConnectionPOST(main.apiLocation + "/give_trade", data);
			if (json != null) {
				GiveTrade result = new Gson().fromJson(json, GiveTrade.class);
				if (result.result == 1) {
					for (int x = 0; x < result.data.size(); x++) {
						// Entries for offline players are dropped, and contains() keeps an entry
						// from being queued twice.
						if (Bukkit.getPlayerExact(result.data.get(x).player_name) != null) {
							if (!trade.contains(result.data.get(x)) && Bukkit.getPlayerExact(result.data.get(x).player_name) != null) {
								trade.add(result.data.get(x));
							}
						}
					}
				}
			}
			// Reopens the gate when nothing was queued, including after a null reply or a non-1
			// result.
			if (trade.size() == 0) {
				start = false;
			}
		}
	}
}
