/*
 * Starts itself in the constructor as an asynchronous timer with no delay and a 10-tick period. It
 * keeps resending the player's trade map for as long as main.getTradePlayer() has an entry under
 * the player's name.
 */
package org.lansafen.mcpay;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 在玩家交易期间定时向其发送交易地图，交易结束后停止
 */
public class MapRunnable extends BukkitRunnable {
	private boolean start = false;
	private McPay main = McPay.main;
	private Player p;

	public MapRunnable(Player p) {
		this.p = p;
		this.runTaskTimerAsynchronously(main, 0, 10l);// 异步执行
	}

	public void run() {
		if (!start) {
			start = true;
		}
		// A null player, or no entry for this name, ends the resending.
		GuiTrade trade = p == null ? null : main.getTradePlayer().get(p.getName());
		if (trade != null) {
			p.sendMap(trade.map);
			start = false;
		} else {
			// Stops all further runs of the timer started in the constructor.
			this.cancel();
		}
	}
}
