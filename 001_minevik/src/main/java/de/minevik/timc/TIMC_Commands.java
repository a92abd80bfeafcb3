/*
 * Turns /timc arguments into arena setup and player actions on the shared TIMC plugin state, and
 * only players may run it. The setup subcommands write spawn points into the plugin config under
 * Arenen.<arena>.spawn, and hub later reads the back spawn from there. Start and stop work on
 * plugin.gameStarted and plugin.gameTask, while enable and disable switch an arena's enable flag
 * and its sign. A handled branch returns true. Unmatched input returns false, so Bukkit prints the
 * command's usage; this includes hub from a player who is not in a game.
 */
package de.minevik.timc;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /timc subcommands, split first by argument count. Each permission check holds only for
 * its own subcommand, so help needs no permission.
 */
public class TIMC_Commands implements CommandExecutor {

	/**
	 * The plugin instance whose config, player lists and per-arena arrays every subcommand reads
	 * and changes.
	 */
	public TIMC plugin;

	public TIMC_Commands(TIMC timc) {

		this.plugin = timc;

	}

	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel,
			String[] args) {
		// Console and command blocks are refused here, so every branch below can safely cast the
		// sender to Player.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.OnlyForPlayers")));
			return true;
		}
		Player p = (Player) sender;
		// Set only by the spawn-setting branches, which store it as the world name; other branches
		// leave it empty.
		String world = "";

		if (args.length == 0) {
			p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NeedArguments")));
			return true;
		} else if (args.length == 1) {
			if (args[0].equalsIgnoreCase("reload") && !(p.hasPermission("timc.reload"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("reload")) {
				// Reload goes through the plugin manager, so the plugin's disable and then enable
				// handlers run, rather than just a reread of the config.
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				plugin.getServer().getPluginManager().enablePlugin(plugin);
				p.sendMessage(ChatColor.RED + plugin.prefix_p + " Plugin erfolgreich reloadet!");
				return true;
			}
		}

		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("info") && !(p.hasPermission("timc.info"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("info")) {
				// gameStarted holds arena ids as strings, so its size counts the arenas whose
				// countdown or game was started.
				p.sendMessage(ChatColor.RED + plugin.prefix_p + " running games: " + plugin.gameStarted.size());
				p.sendMessage(ChatColor.RED + plugin.prefix_p + " version: Alpha 1.7");
				p.sendMessage(ChatColor.RED + plugin.prefix_p + " developer: exampledev");
				// The PIN from config.verification.PIN needs timc.showPIN on top of timc.info.
				if (p.hasPermission("timc.showPIN")) {
					p.sendMessage(ChatColor.RED + plugin.prefix_p + " your PIN: " + plugin.getConfig().getString("config.verification.PIN") + ChatColor.ITALIC + ChatColor.YELLOW + " (Only for staff!)");
				}
				return true;
			}
		}

		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("hub") && !(p.hasPermission("timc.hub"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("hub")) {
				// A player not in playersIngame gets no reply here; the call falls through to
				// return false.
				if (plugin.playersIngame.contains(p)) {

					// The player is removed from the arena and its slot in plugin.players is
					// cleared before it leaves playersIngame. The arena index used for the message
					// and the back spawn keys is read from getArena after playerRemove has run.
					plugin.playerRemove(plugin.getArena(p), p);
					int arena = plugin.getArena(p);
					plugin.players[plugin.getArena(p)][plugin.getPlayerNumber(
							p, plugin.getArena(p))] = null;
					plugin.playersIngame.remove(p);
					// Builds the target from the Arenen.<arena>.spawn.back keys that setbackspawn
					// writes. Coordinates are read as ints, so the player lands on the block
					// corner.
					Location teleportLoc = new Location(
							
							Bukkit.getWorld(plugin.getConfig().getString(
									"Arenen." + arena + ".spawn.back.world")),
									plugin.getConfig().getInt(
											"Arenen." + arena + ".spawn.back.posX"),
											plugin.getConfig().getInt(
													"Arenen." + arena + ".spawn.back.posY"),
													plugin.getConfig().getInt(
															"Arenen." + arena + ".spawn.back.posZ"),
															plugin.getConfig().getInt(
																	"Arenen." + arena + ".spawn.back.pitch"),
																	plugin.getConfig().getInt(
																			"Arenen." + arena + ".spawn.back.yaw"));

					p.teleport(teleportLoc);
					p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Left").replaceAll("%arena", String.valueOf(arena))));
					// Reloads the player's stored data from the server's player file after the
					// teleport.
					p.loadData();

					return true;

				}
			}
		}

		if (args.length == 2) {
			if (args[0].equalsIgnoreCase("setlobbyspawn") && !(p.hasPermission("timc.setlobbyspawn"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				// Unlike the other setup commands, a missing timc.setlobbyspawn permission also
				// prints the help list.
				showHelp(p);
				return true;
			}
			if (args[0].equalsIgnoreCase("setlobbyspawn")) {
				// Positions are stored as whole block coordinates, which floor the exact position;
				// for example, X 10.7 is saved as 10 and X -0.3 as -1.
				int posX = p.getLocation().getBlockX();
				int posY = p.getLocation().getBlockY();
				int posZ = p.getLocation().getBlockZ();
				double yaw = p.getLocation().getPitch();
				double pitch = p.getLocation().getYaw();
				world = p.getLocation().getWorld().getName();
				// args[1] goes into the key exactly as typed, so "1" and "01" name different
				// arenas here, while disable, enable and start parse the id as an int.
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.posX", posX);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.posY", posY);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.posZ", posZ);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.yaw", yaw);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.pitch", pitch);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.world", world);
				// Writing the config to disk at once keeps the spawn across restarts.
				plugin.saveConfig();
				p.sendMessage(ChatColor.RED + plugin.prefix_p + " Sucessfully created lobbyspawn of arena " + ChatColor.GOLD + args[1]);
				return true;
			}
			if (args[0].equalsIgnoreCase("setgamespawn") && !(p.hasPermission("timc.setgamespawn"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("setgamespawn")) {
				int posX = p.getLocation().getBlockX();
				int posY = p.getLocation().getBlockY();
				int posZ = p.getLocation().getBlockZ();
				double yaw = p.getLocation().getPitch();
				double pitch = p.getLocation().getYaw();
				world = p.getLocation().getWorld().getName();


				// Same layout as the lobby spawn, under spawn.game of the given arena.
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.posX", posX);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.posY", posY);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.posZ", posZ);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.yaw", yaw);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.pitch", pitch);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.world", world);
				plugin.saveConfig();

				p.sendMessage(ChatColor.RED + plugin.prefix_p + " Sucessfully create gamespawn of arena " + ChatColor.GOLD + args[1]);
				return true;
			}
			if (args[0].equalsIgnoreCase("setbackspawn") && !(p.hasPermission("timc.setbackspawn"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("setbackspawn")) {
				int posX = p.getLocation().getBlockX();
				int posY = p.getLocation().getBlockY();
				int posZ = p.getLocation().getBlockZ();
				double yaw = p.getLocation().getPitch();
				double pitch = p.getLocation().getYaw();
				world = p.getLocation().getWorld().getName();


				// These back spawn keys are the ones hub reads when a player leaves a game.
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.posX",posX);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.posY",posY);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.posZ",posZ);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.yaw",yaw);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.pitch",pitch);
				plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.world",world);
				plugin.saveConfig();

				p.sendMessage(ChatColor.RED + plugin.prefix_p + " Sucessfully created backspawn of arena " + ChatColor.GOLD + args[1]);
				return true;
			}
			if (args[0].equalsIgnoreCase("disable") && !(p.hasPermission("timc.disable"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("disable")) {
				// parseInt runs before the flag is set, so a non-numeric arena id changes nothing.
				plugin.getConfig().set("Arenen."+Integer.parseInt(args[1])+".enable", false);
				plugin.saveConfig();
			
				// Players in the arena are told before stopGame runs, and the sign is switched to
				// [NotJoinable] last.
				plugin.sendArenaMessage(ChatColor.RED + plugin.prefix_p + " Die Arena wurde gesperrt. Bitte spiele in einer anderen weiter."
						,Integer.parseInt(args[1]));
				plugin.stopGame(Integer.parseInt(args[1]));
				plugin.updateSign(Integer.parseInt(args[1]), ChatColor.RED+"[NotJoinable]");
				
				
				
				return true;
			}
			if (args[0].equalsIgnoreCase("enable") && !(p.hasPermission("timc.enable"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("enable")) {
				// Enable only sets the flag and the sign; it neither messages the arena nor starts
				// a game.
				plugin.getConfig().set("Arenen."+Integer.parseInt(args[1])+".enable", true);
				plugin.saveConfig();
				

				plugin.updateSign(Integer.parseInt(args[1]), ChatColor.DARK_GREEN+""+ChatColor.BOLD+"[JOIN]");



				return true;
			}
			if (args[0].equalsIgnoreCase("start") && !(p.hasPermission("timc.start"))) {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.GOLD
						+ ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
				return true;
			}
			if (args[0].equalsIgnoreCase("start")) {
				// The check compares raw strings, so "1" and "01" count as different entries
				// although both parse to the same gameTask slot.
				if (!(plugin.gameStarted.contains(args[1]))) {
					p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Started")));
					plugin.gameStarted.add(args[1]);

					// Runs immediately and then every 20 ticks (one second). It announces 5, 4, 3,
					// 2, 1 at 0–4 s and starts the game at 5 s, which ends the countdown. A stop
					// cancels it as the arena's pending task.
					plugin.gameTask[Integer.parseInt(args[1])] = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
						int countdown = 5;
						public void run() {
							// After the start branch leaves countdown at -1, later runs match
							// neither branch and do nothing, yet the task stays scheduled until it
							// is cancelled through gameTask.
							if (countdown == 0) {
								plugin.sendArenaMessage(ChatColor.RED
										+ plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.CountdownNow"))
										,Integer.parseInt(args[1]));
								plugin.startGame(Integer.parseInt(args[1]));
								countdown--;
							} else {
								if (countdown > 0) {
									// %seconds is replaced with the remaining count, for example 3
									// on the third run.
									String message = ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Countdown"));
									message = message.replaceAll("%seconds", String.valueOf(countdown));
									plugin.sendArenaMessage(ChatColor.RED
											+ plugin.prefix_p + message, Integer.parseInt(args[1]));
									countdown--;
								}
							}

						}
					}, 0L, 20L);

					return true;

				} else {
					// A second start for an id already in gameStarted only reports the running
					// game and schedules no second countdown.
					p.sendMessage(ChatColor.RED + plugin.prefix_p + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.RunningGame")));
					return true;
				}

			}
			// Here the permission check comes before the subcommand match, so a stop from a player
			// without timc.stop falls through to return false instead of getting the no-permission
			// message.
			if (p.hasPermission("timc.stop")) {
				if (args[0].equalsIgnoreCase("stop")) {
					plugin.stopGame(Integer.parseInt(args[1]));
					p.sendMessage(ChatColor.RED + plugin.prefix_p
							+ ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Stopped")));
					return true;
				}
			}
		}

		// Checked last, so help is reached only when a single argument matched no earlier branch
		// that returns.
		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("help")) {
				showHelp(p);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a fixed list of usage lines and checks no permissions, so every player sees every
	 * subcommand.
	 */
	private void showHelp(Player p) {
		p.sendMessage(ChatColor.GREEN + "[]=====" + ChatColor.WHITE
				+ " Trouble in Minecraft " + ChatColor.GREEN + "===== []");

		p.sendMessage(ChatColor.YELLOW + "timc help: " + ChatColor.WHITE
				+ "Show this help");
		p.sendMessage(ChatColor.YELLOW + "timc start <arena>: " + ChatColor.WHITE
				+ "Start game in arena");
		p.sendMessage(ChatColor.YELLOW + "timc stop <arena>: " + ChatColor.WHITE
				+ "Stop game in arena");
		p.sendMessage(ChatColor.YELLOW + "timc setgamespawn <arena>: " + ChatColor.WHITE
				+ "Set the gamespawn of arena");
		p.sendMessage(ChatColor.YELLOW + "timc setlobbyspawn <arena>: " + ChatColor.WHITE
				+ "Set the lobbyspawn of arena");
		p.sendMessage(ChatColor.YELLOW + "timc setbackspawn <arena>: " + ChatColor.WHITE
				+ "Set the backspawn of arena");
		p.sendMessage(ChatColor.YELLOW + "timc hub: " + ChatColor.WHITE
				+ "Leave a running game");
		p.sendMessage(ChatColor.YELLOW + "timc info: " + ChatColor.WHITE
				+ "Shows informations about the plugin");
		p.sendMessage(ChatColor.YELLOW + "timc enable/disable <arena>: " + ChatColor.WHITE
				+ "Enable/Disable an arena");
	}
}
