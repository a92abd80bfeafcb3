// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The login goes ahead only while the result stays ALLOWED. */
public class PlayerLoginEvent extends PlayerEvent {
	public enum Result {
		ALLOWED
	}

	private Result result = Result.ALLOWED;
	private String kickMessage = "";

	public PlayerLoginEvent(Player player) {
		super(player);
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}
}
