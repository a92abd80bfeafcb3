// Stand-in for the TagAPI plug-in, which no registry serves: only what this project calls.
package org.kitteh.tag;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TagAPI {
	private TagAPI() {
	}

	/** Asks the plug-ins, for each other online player, which name tag that viewer sees over player. */
	public static void refreshPlayer(Player player) {
		for (Player viewer : Bukkit.getOnlinePlayers()) {
			if (viewer != player) {
				Bukkit.getServer().getPluginManager().callEvent(new PlayerReceiveNameTagEvent(viewer, player));
			}
		}
	}
}
