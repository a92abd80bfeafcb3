// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event;

/** Handlers run from LOWEST to MONITOR, so a later one has the last word. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
