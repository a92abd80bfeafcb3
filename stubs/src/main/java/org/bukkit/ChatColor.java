// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), AQUA('b'), GREEN('a'), RED('c'), YELLOW('e'),
	WHITE('f'), BOLD('l'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00a7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return COLOR_CHAR + "" + code;
	}

	/** Turns altColorChar followed by a colour or format code into the section sign form. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", COLOR_CHAR + "");
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll(COLOR_CHAR + "[0-9a-fk-orA-FK-OR]", "");
	}
}
