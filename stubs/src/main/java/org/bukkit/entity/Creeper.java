// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Creeper extends LivingEntity {
	public Creeper(Location location) {
		super(location);
	}
}
