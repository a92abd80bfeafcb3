// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

/** A world of blocks (air until set) and entities. */
public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getSpawnLocation() {
		// Always 0, 64, 0 in this stub, whereas Bukkit returns the spawn point stored for the
		// world.
		return new Location(this, 0, 64, 0);
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		Block block = blocks.get(key);
		if (block == null) {
			block = new Block(this, x, y, z);
			blocks.put(key, block);
		}
		return block;
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	public List<Entity> getEntities() {
		entities.removeIf(Entity::isDead);
		return new ArrayList<Entity>(entities);
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		Entity entity;
		switch (type) {
		case ZOMBIE:
			entity = new Zombie(loc);
			break;
		case CREEPER:
			entity = new Creeper(loc);
			break;
		default:
			entity = new Arrow(loc);
		}
		entities.add(entity);
		return entity;
	}

	/** Breaks the blocks within power of the centre when breakBlocks is set; fire is not modelled. */
	public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
		if (breakBlocks) {
			for (Block block : new ArrayList<Block>(blocks.values())) {
				double dx = block.getX() - x, dy = block.getY() - y, dz = block.getZ() - z;
				if (dx * dx + dy * dy + dz * dz <= power * power) {
					block.setType(Material.AIR);
				}
			}
		}
		System.out.println("Explosion of power " + power + " at " + x + "," + y + "," + z + " (fire " + setFire
				+ ", breaks blocks " + breakBlocks + ")");
		return true;
	}
}
