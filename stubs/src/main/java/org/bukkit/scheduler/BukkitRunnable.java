package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for a task that can schedule and cancel itself. */
public abstract class BukkitRunnable implements Runnable {
	private BukkitScheduler.Task task;

	public synchronized void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
		task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
	}

	public synchronized void cancel() {
		task.cancel();
	}
}
