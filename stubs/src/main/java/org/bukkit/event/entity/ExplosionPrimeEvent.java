// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ExplosionPrimeEvent extends Event implements Cancellable {
	private final Entity entity;

	public ExplosionPrimeEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}
}
