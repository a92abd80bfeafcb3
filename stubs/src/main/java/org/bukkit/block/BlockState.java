// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
	private final Block block;
	private final Material type;

	public BlockState(Block block) {
		this.block = block;
		this.type = block.getType();
	}

	public Block getBlock() {
		return block;
	}

	public Material getType() {
		return type;
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public boolean update() {
		return true;
	}
}
