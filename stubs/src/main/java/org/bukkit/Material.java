// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit;

/** The blocks and items this project names, with their numeric ids. */
public enum Material {
	AIR(0), GLASS(20), TNT(46), CHEST(54), SIGN_POST(63), WALL_SIGN(68), STONE_PLATE(70), WOOD_PLATE(72),
	STONE_BUTTON(77), GLOWSTONE(89), REDSTONE_LAMP_OFF(123), REDSTONE_LAMP_ON(124), ENDER_CHEST(130),
	WOOD_BUTTON(143), BOW(261), ARROW(262), IRON_SWORD(267), WOOD_SWORD(268), WOOD_SPADE(269), STONE_SWORD(272),
	STICK(280), MONSTER_EGG(383), SKULL_ITEM(397);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		throw new IllegalArgumentException("No material with id " + id);
	}
}
