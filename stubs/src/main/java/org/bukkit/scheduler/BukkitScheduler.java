/*
 * Imitates the scheduler with its own daemon thread ticking every 50 ms, and a cached thread pool
 * for async tasks.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the scheduler: a main thread that ticks 20 times a second, and a pool for async tasks. */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private final ExecutorService async = Executors.newCachedThreadPool();
	private final Thread main = new Thread(new Runnable() {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				tick();
			}
		}
	}, "Server thread");
	private long currentTick = 0;

	/** A scheduled task; period 0 runs once. */
	public static class Task {
		private final Runnable runnable;
		private final long period;
		private final boolean asynchronous;
		private long next;
		private volatile boolean cancelled = false;

		private Task(Runnable runnable, long next, long period, boolean asynchronous) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
			this.asynchronous = asynchronous;
		}

		public void cancel() {
			cancelled = true;
		}
	}

	public void start() {
		main.setDaemon(true);
		main.start();
	}

	public void stop() {
		main.interrupt();
		async.shutdownNow();
	}

	private void tick() {
		List<Task> due = new ArrayList<Task>();
		synchronized (tasks) {
			currentTick++;
			for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
				Task task = it.next();
				if (task.cancelled) {
					it.remove();
				} else if (task.next <= currentTick) {
					due.add(task);
					task.next = currentTick + task.period;
					if (task.period <= 0) {
						it.remove();
					}
				}
			}
		}
		for (Task task : due) {
			if (task.asynchronous) {
				async.execute(task.runnable);
			} else {
				try {
					task.runnable.run();
				} catch (Throwable t) {
					Bukkit.getLogger().log(Level.WARNING, "A task threw an exception", t);
				}
			}
		}
	}

	private Task schedule(Runnable runnable, long delay, long period, boolean asynchronous) {
		synchronized (tasks) {
			Task task = new Task(runnable, currentTick + delay, period, asynchronous);
			tasks.add(task);
			return task;
		}
	}

	/** Runs the runnable on the main thread and waits for it to end. */
	public void callSync(Runnable runnable) {
		if (Thread.currentThread() == main) {
			runnable.run();
			return;
		}
		FutureTask<Void> future = new FutureTask<Void>(runnable, null);
		schedule(future, 0, 0, false);
		try {
			future.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	public boolean isPrimaryThread() {
		return Thread.currentThread() == main;
	}

	/**
	 * Every scheduling method here ignores the plugin argument, unlike Bukkit, which rejects a
	 * null or disabled plugin.
	 */
	public Task runTask(JavaPlugin plugin, Runnable runnable) {
		return schedule(runnable, 0, 0, false);
	}

	public Task runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
		return schedule(runnable, delay, 0, false);
	}

	public Task runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		return schedule(runnable, delay, period, false);
	}

	public Task runTaskAsynchronously(JavaPlugin plugin, Runnable runnable) {
		return schedule(runnable, 0, 0, true);
	}

	public Task runTaskTimerAsynchronously(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		return schedule(runnable, delay, period, true);
	}
}
