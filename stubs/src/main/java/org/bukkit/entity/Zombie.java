// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends LivingEntity {
	private boolean canPickupItems = true;
	private LivingEntity target;

	public Zombie(Location location) {
		super(location);
	}

	public void setCanPickupItems(boolean canPickupItems) {
		this.canPickupItems = canPickupItems;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}
}
