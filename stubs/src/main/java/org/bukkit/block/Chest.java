// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.block;

public class Chest extends BlockState {
	public Chest(Block block) {
		super(block);
	}
}
