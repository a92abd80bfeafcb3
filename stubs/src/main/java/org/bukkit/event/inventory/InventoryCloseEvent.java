// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public class InventoryCloseEvent extends Event {
	private final HumanEntity player;

	public InventoryCloseEvent(HumanEntity player) {
		this.player = player;
	}

	public HumanEntity getPlayer() {
		return player;
	}
}
