// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.block;

/** The lines are a copy of the block's until update writes them back. */
public class Sign extends BlockState {
	private final String[] lines;

	public Sign(Block block) {
		super(block);
		lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public String[] getLines() {
		return lines.clone();
	}

	@Override
	public boolean update() {
		getBlock().lines = lines.clone();
		return true;
	}
}
