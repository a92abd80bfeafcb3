// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on ticks; the host ticks 20 times a second. */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private int nextId = 1;
	private long currentTick;

	private static class Task {
		final int id;
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;

		Task(int id, JavaPlugin plugin, Runnable runnable, long nextRun, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, -1);
	}

	/** A period below 1 runs the task once. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(nextId, plugin, task, currentTick + Math.max(1, delay), period));
		return nextId++;
	}

	public void cancelTask(int id) {
		tasks.removeIf(t -> t.id == id);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/** Advances the given number of ticks, running what falls due. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Task t : new ArrayList<Task>(tasks)) {
				if (t.nextRun <= currentTick && tasks.contains(t)) {
					if (t.period < 1) {
						tasks.remove(t);
					} else {
						t.nextRun += t.period;
					}
					try {
						t.runnable.run();
					} catch (RuntimeException e) {
						System.err.println("Task " + t.id + " of " + t.plugin.getName() + " failed");
						e.printStackTrace();
					}
				}
			}
		}
	}
}
