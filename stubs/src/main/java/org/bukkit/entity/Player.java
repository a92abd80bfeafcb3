// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/** An online player; what it is sent is kept and printed. */
public class Player extends HumanEntity implements CommandSender {
	private final List<String> received = new ArrayList<String>();
	private final Set<String> permissions = new HashSet<String>();
	private final Set<Player> hidden = new HashSet<Player>();
	private boolean op;
	private int level;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean allowFlight;
	private Player killer;
	private Object[] savedData;

	public Player(String name, Location location) {
		super(name, location);
	}

	public Player getPlayer() {
		return this;
	}

	public void sendMessage(String message) {
		received.add(message);
		System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
	}

	/** Every message this player was sent, oldest first. */
	public List<String> getReceived() {
		return received;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Ops have every permission, others what was granted to them. */
	public boolean hasPermission(String name) {
		return op || permissions.contains(name.toLowerCase());
	}

	public void addAttachment(JavaPlugin plugin, String name, boolean value) {
		if (value) {
			permissions.add(name.toLowerCase());
		} else {
			permissions.remove(name.toLowerCase());
		}
	}

	/** A line starting with a slash is a command, anything else is chat to its recipients. */
	public void chat(String message) {
		if (message.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
			Bukkit.getServer().getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				Bukkit.getServer().dispatchCommand(this, event.getMessage().substring(1));
			}
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message, Bukkit.getOnlinePlayers());
		Bukkit.getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			String line = String.format(event.getFormat(), getName(), event.getMessage());
			for (Player p : event.getRecipients()) {
				p.sendMessage(line);
			}
		}
	}

	/** Dies, tells the plug-ins, and respawns at once where they say. */
	@Override
	protected void die(Entity lastDamager) {
		killer = lastDamager instanceof Player ? (Player) lastDamager : null;
		PlayerDeathEvent death = new PlayerDeathEvent(this, getName() + " died");
		Bukkit.getServer().getPluginManager().callEvent(death);
		if (death.getDeathMessage() != null && !death.getDeathMessage().isEmpty()) {
			System.out.println(death.getDeathMessage());
		}
		PlayerRespawnEvent respawn = new PlayerRespawnEvent(this, getWorld().getSpawnLocation());
		Bukkit.getServer().getPluginManager().callEvent(respawn);
		teleport(respawn.getRespawnLocation());
		setHealth(20);
	}

	public Player getKiller() {
		return killer;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
	}

	public void hidePlayer(Player player) {
		hidden.add(player);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player);
	}

	public void updateInventory() {
	}

	/** Keeps inventory, level, game mode and flight, as the server's player file would. */
	public void saveData() {
		savedData = new Object[] { getInventory().getContents(), level, gameMode, allowFlight };
	}

	/** Puts back what saveData kept; the position stays where it is. */
	public void loadData() {
		if (savedData != null) {
			ItemStack[] contents = (ItemStack[]) savedData[0];
			for (int i = 0; i < contents.length; i++) {
				getInventory().setItem(i, contents[i]);
			}
			level = (Integer) savedData[1];
			gameMode = (GameMode) savedData[2];
			allowFlight = (Boolean) savedData[3];
		}
	}
}
