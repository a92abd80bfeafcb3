// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
