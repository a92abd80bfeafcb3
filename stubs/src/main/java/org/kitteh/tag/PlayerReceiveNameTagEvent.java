// Stand-in for the TagAPI plug-in, which no registry serves: only what this project calls.
package org.kitteh.tag;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Which tag the viewer (getPlayer) sees over the named player. */
public class PlayerReceiveNameTagEvent extends Event {
	private final Player viewer;
	private final Player named;
	private String tag;

	public PlayerReceiveNameTagEvent(Player viewer, Player named) {
		this.viewer = viewer;
		this.named = named;
		this.tag = named.getName();
	}

	public Player getPlayer() {
		return viewer;
	}

	public Player getNamedPlayer() {
		return named;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
