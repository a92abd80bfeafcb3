// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private static int nextId = 1;
	private final int entityId = nextId++;
	private Location location;
	private boolean dead;

	public Entity(Location location) {
		this.location = location;
	}

	public int getEntityId() {
		return entityId;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
	}
}
