// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Entity {
	public Arrow(Location location) {
		super(location);
	}
}
