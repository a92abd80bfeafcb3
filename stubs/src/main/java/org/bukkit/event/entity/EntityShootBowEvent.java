// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityShootBowEvent extends Event implements Cancellable {
	private final LivingEntity shooter;
	private final Entity projectile;

	public EntityShootBowEvent(LivingEntity shooter, Entity projectile) {
		this.shooter = shooter;
		this.projectile = projectile;
	}

	public LivingEntity getEntity() {
		return shooter;
	}

	public Entity getProjectile() {
		return projectile;
	}
}
