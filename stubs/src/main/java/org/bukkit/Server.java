// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The host: online players, worlds, plug-ins, their events, commands and scheduled tasks. */
public class Server {
	private final List<Player> online = new ArrayList<Player>();
	private final Set<String> ops = new HashSet<String>();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public Server() {
		worlds.put("world", new World("world"));
		Bukkit.setServer(this);
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public int getMaxPlayers() {
		// Always 20 in this stub, whereas Bukkit reports the player limit set in the server's
		// configuration.
		return 20;
	}

	public boolean getOnlineMode() {
		// Always true in this stub, whereas Bukkit reports the online mode set in the server's
		// configuration.
		return true;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public File getUpdateFolderFile() {
		return new File("plugins", "update");
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Player getPlayer(String name) {
		// Only a whole name, ignoring case, matches in this stub, whereas Bukkit's
		// getPlayer(String) also falls back to a player whose name starts with the given text.
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/** A player logs in at the world's spawn; returns null when a plug-in refuses the login. */
	public Player join(String name) {
		Player p = new Player(name, getWorld("world").getSpawnLocation());
		p.setOp(ops.contains(name.toLowerCase()));
		PlayerLoginEvent login = new PlayerLoginEvent(p);
		pluginManager.callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			System.out.println(name + " was refused: " + ChatColor.stripColor(login.getKickMessage()));
			return null;
		}
		online.add(p);
		PlayerJoinEvent join = new PlayerJoinEvent(p, name + " joined the game");
		pluginManager.callEvent(join);
		broadcast(join.getJoinMessage());
		return p;
	}

	/** Makes the player an op, now and at every later join. */
	public void op(String name) {
		ops.add(name.toLowerCase());
		if (getPlayer(name) != null) {
			getPlayer(name).setOp(true);
		}
	}

	public void quit(Player p) {
		PlayerQuitEvent quit = new PlayerQuitEvent(p, p.getName() + " left the game");
		pluginManager.callEvent(quit);
		online.remove(p);
		broadcast(quit.getQuitMessage());
	}

	private void broadcast(String message) {
		if (message != null && !message.isEmpty()) {
			for (Player p : online) {
				p.sendMessage(message);
			}
		}
	}

	/** A player writes a sign: the plug-ins see the lines first, then the sign takes them. */
	public void editSign(Player p, Block block, String... lines) {
		SignChangeEvent event = new SignChangeEvent(block, p, lines);
		pluginManager.callEvent(event);
		if (!event.isCancelled() && block.getState() instanceof Sign) {
			Sign sign = (Sign) block.getState();
			for (int i = 0; i < 4; i++) {
				sign.setLine(i, event.getLine(i));
			}
			sign.update();
		}
	}

	/** Runs a command line (without its slash); an executor's false prints the command's usage. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		PluginCommand command = pluginManager.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			// The executor runs without any permission test in this stub, whereas Bukkit's
			// PluginCommand first checks the command's permission and refuses senders who lack it.
			if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, words[0], args)) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
		return true;
	}
}
