// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event;

/** Every event; the cancel flag counts for those that are Cancellable. */
public abstract class Event {
	private boolean cancelled;

	public String getEventName() {
		return getClass().getSimpleName();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
