// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
	private double health = 20;
	private Entity lastDamager;
	private String customName;
	private boolean customNameVisible;
	private final EntityEquipment equipment = new EntityEquipment();

	public LivingEntity(Location location) {
		super(location);
	}

	public double getHealth() {
		return health;
	}

	/** At 0 the entity dies. */
	public void setHealth(double health) {
		this.health = health;
		if (health <= 0) {
			die(lastDamager);
		}
	}

	protected void die(Entity killer) {
		remove();
	}

	/** Damage from source (null for none) passes the damage events first; a cancelled one does no harm. */
	public void damage(double amount, Entity source) {
		EntityDamageEvent event = source == null ? new EntityDamageEvent(this)
				: new EntityDamageByEntityEvent(source, this);
		Bukkit.getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled() && health > 0) {
			lastDamager = source;
			setHealth(Math.max(0, health - amount));
		}
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public boolean isCustomNameVisible() {
		return customNameVisible;
	}

	public void setCustomNameVisible(boolean customNameVisible) {
		this.customNameVisible = customNameVisible;
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}
}
