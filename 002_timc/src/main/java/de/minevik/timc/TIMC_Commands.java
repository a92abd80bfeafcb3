/*
 * Handles the /timc subcommands for a player sender: the argument count picks a block of checks,
 * and each subcommand is tried in turn until one matches and returns. Most branches read or write
 * shared state on the TIMC plugin instance, such as the arena player slots, the role maps, the
 * running-game set and the config sections under Arenen.<arena>, and then save the config. The
 * spawn setters record the player's current position under lobby, game or back keys, and the hub
 * branch later reads the back keys to teleport a leaving player. Anything unmatched ends in the
 * help listing, and every normal path returns true.
 */
package de.minevik.timc;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TIMC_Commands implements CommandExecutor {
	
	/**
	 * Plugin instance passed in by the constructor; every branch reaches the shared game state and
	 * the config through it.
	 */
	public TIMC plugin = null;
	
	public TIMC_Commands(TIMC plugin) {
		this.plugin = plugin;
	}

	/**
	 * Console and other non-player senders get only the players-only error. For players, zero
	 * arguments print an error and then help, and one, two and three arguments each enter their
	 * own block. A subcommand whose name or argument count matches nothing falls through to the
	 * help call at the end.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String cmdLabel, String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.OnlyForPlayers")));
			return true;
		} else {
			Player p = (Player) sender;
			// Only the spawn setters assign this, with the name of the world the player stands in.
			String world = "";
			if(args.length == 0) {
				p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NeedArguments")));
				this.showHelp(p);
				return true;
			}
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("reload")) {
					if(p.hasPermission("timc.reload")) {
						// Disables and then re-enables this plugin through the plugin manager, so
						// its shutdown and start-up code both run before the confirmation is sent.
						this.plugin.getServer().getPluginManager().disablePlugin(this.plugin);
						this.plugin.getServer().getPluginManager().enablePlugin(this.plugin);
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Plugin reloaded!");
						return true;
					} else {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
						return true;
					}
				}
				if(args[0].equalsIgnoreCase("update")) {
					if(p.hasPermission("timc.update")) {
						this.plugin.updatePlugin();
						return true;
					} else {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
						return true;
					}
				}
				if(args[0].equalsIgnoreCase("info")) {
					if(p.hasPermission("timc.info")) {
						// The running-game count is the size of gameStarted, the set that the
						// start branch adds arena names to.
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " running games: " + this.plugin.gameStarted.size());
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " version: Beta 1.0");
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " developer: exampledev");
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " website: http://www.plugin-site.example");
						return true;
					} else {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
						return true;
					}
				}
				if(args[0].equalsIgnoreCase("hub")) {
					if (p.hasPermission("timc.hub")) {
						// A permitted player who is not in playersIngame gets no message here and
						// falls through to the help listing at the end.
						if (this.plugin.playersIngame.contains(p)) {
							this.plugin.playerRemove(p);
							//Player left
							int arena = this.plugin.getArena(p);
							// The slot is found by arena and by the player's number within it,
							// then set to null; loops over the slots, such as the traitor chat,
							// skip null entries.
							this.plugin.players[this.plugin.getArena(p)][this.plugin.getPlayerNumber(p, this.plugin.getArena(p))] = null;
							this.plugin.playersIngame.remove(p);
							//Teleport Player to Back-Spawn
							Location teleportLoc = new Location(Bukkit.getWorld(this.plugin.getConfig().getString("Arenen." + arena + ".spawn.back.world")),this.plugin.getConfig().getInt("Arenen." + arena + ".spawn.back.posX"),this.plugin.getConfig().getInt("Arenen." + arena + ".spawn.back.posY"),this.plugin.getConfig().getInt("Arenen." + arena + ".spawn.back.posZ"),this.plugin.getConfig().getInt("Arenen." + arena + ".spawn.back.pitch"),this.plugin.getConfig().getInt("Arenen." + arena + ".spawn.back.yaw"));
							// The back spawn comes from the Arenen.<arena>.spawn.back keys read as
							// ints, so the player lands on the saved block coordinates;
							// setbackspawn is what writes these keys.
							p.teleport(teleportLoc);

							// %arena in the message template is replaced with the arena number, so
							// arena 3 gives a text naming arena 3.
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Left").replaceAll("%arena", arena + "")));
							// Bukkit's loadData reads the player's stored data back from the
							// server's player file.
							p.loadData();
							
							//rem from roles!
							if(plugin.traitors.containsKey(p.getName())) {
								// The role maps are keyed by player name, and the else-if chain
								// removes the name only from the first map that holds it.
								plugin.traitors.remove(p.getName());
							} else if(plugin.detectives.containsKey(p.getName())) {
								plugin.detectives.remove(p.getName());
							} else if(plugin.innocents.containsKey(p.getName())) {
								plugin.innocents.remove(p.getName());
							}
							return true;
						}
					} else {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
						return true;
					}
					
				}
			}
			// Each two-argument subcommand uses a paired check. With the permission and a matching
			// name it runs; without the permission but with a matching name it reports
			// NoPermission; otherwise control moves on to the next pair. args[1] is the arena in
			// every case.
			if(args.length == 2) {
				if(p.hasPermission("timc.setlobbyspawn")) {
					if(args[0].equalsIgnoreCase("setlobbyspawn")) {
						//Lobby position
						int posX = p.getLocation().getBlockX();
						int posY = p.getLocation().getBlockY();
						int posZ = p.getLocation().getBlockZ();
						double yaw = p.getLocation().getPitch();
						double pitch = p.getLocation().getYaw();
						world = p.getLocation().getWorld().getName();
						
						//Save to config
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.posX", posX);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.posY", posY);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.posZ", posZ);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.yaw", yaw);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.pitch", pitch);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.lobby.world", world);
						// Saving right away writes the new spawn to the config file, so it
						// outlasts a reload or restart.
						this.plugin.saveConfig();
						//Messages
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Sucessfully created lobbyspawn of arena " + ChatColor.GOLD + args[1]);
						return true;
					}
				} else if(args[0].equalsIgnoreCase("setlobbyspawn")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
				if(p.hasPermission("timc.setgamespawn")) {
					if(args[0].equalsIgnoreCase("setgamespawn")) {
						//game position
						int posX = p.getLocation().getBlockX();
						int posY = p.getLocation().getBlockY();
						int posZ = p.getLocation().getBlockZ();
						double yaw = p.getLocation().getPitch();
						double pitch = p.getLocation().getYaw();
						world = p.getLocation().getWorld().getName();
						
						//Save to config
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.posX", posX);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.posY", posY);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.posZ", posZ);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.yaw", yaw);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.pitch", pitch);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.game.world", world);
						this.plugin.saveConfig();
						//Messages
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Sucessfully create gamespawn of arena " + ChatColor.GOLD + args[1]);
						return true;
					}
				} else if(args[0].equalsIgnoreCase("setgamespawn")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
				if(p.hasPermission("timc.setbackspawn")) {
					if(args[0].equalsIgnoreCase("setbackspawn")) {
						//back position
						int posX = p.getLocation().getBlockX();
						int posY = p.getLocation().getBlockY();
						int posZ = p.getLocation().getBlockZ();
						double yaw = p.getLocation().getPitch();
						double pitch = p.getLocation().getYaw();
						world = p.getLocation().getWorld().getName();
						
						//Save to config
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.posX", posX);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.posY", posY);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.posZ", posZ);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.yaw", yaw);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.pitch", pitch);
						this.plugin.getConfig().set("Arenen." + args[1] + ".spawn.back.world", world);
						this.plugin.saveConfig();
						//Messages
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Sucessfully created backspawn of arena " + ChatColor.GOLD + args[1]);
						return true;
					}
				} else if(args[0].equalsIgnoreCase("setbackspawn")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
				if(p.hasPermission("timc.disable")) {
					if(args[0].equalsIgnoreCase("disable")) {
						// Unlike the spawn setters, this branch parses the arena to an int, so 07
						// writes Arenen.7.enable; text that is not a number makes parseInt throw
						// NumberFormatException.
						this.plugin.getConfig().set("Arenen." + Integer.parseInt(args[1]) + ".enable", false);
						this.plugin.saveConfig();
						// Players in the arena are told first, then the game is stopped and the
						// arena's sign is changed to show it can't be joined.
						this.plugin.sendArenaMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Die Arena wurde gesperrt. Bitte spiele in einer anderen weiter.");
						this.plugin.stopGame();
						this.plugin.updateSign(Integer.parseInt(args[1]), ChatColor.RED + "[NotJoinable]", "");
						return true;
					}
				} else if(args[0].equalsIgnoreCase("disable")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
				if(p.hasPermission("timc.enable")) {
					if(args[0].equalsIgnoreCase("enable")) {
						this.plugin.getConfig().set("Arenen." + Integer.parseInt(args[1]) + ".enable", true);
						this.plugin.saveConfig();
						// Re-enabling only rewrites the sign with a bold green [JOIN] label; it
						// does not start a game.
						this.plugin.updateSign(Integer.parseInt(args[1]), ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "[JOIN]", "");
						return true;
					}
				} else if(args[0].equalsIgnoreCase("enable")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
				if(p.hasPermission("timc.start")) {
					if(args[0].equalsIgnoreCase("start")) {
						// gameStarted holds arena names as text, so this duplicate check compares
						// strings: 3 and 03 count as different games.
						if(!this.plugin.gameStarted.contains(args[1])) {
							
							try {
								// The parsed value is discarded; this call only rejects names that
								// are not integers before anything is added.
								Integer.parseInt(args[1]);
							} catch(NumberFormatException ex) {
								p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.IllegalInteger")));
								return true;
							}

							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Started")));
							// The arena is marked as started before the task is scheduled, so a
							// second start for the same name is refused while the countdown is
							// still running.
							this.plugin.gameStarted.add(args[1]);
							// First run is immediate (delay 0), then every 20 ticks, one second at
							// the normal tick rate. Messages go out for 5, 4, 3, 2 and 1, and the
							// game starts on the sixth run, five seconds in. A stop cancels it as
							// the pending task.
							this.plugin.gameTask = this.plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
								// Counts down across runs. Once it drops below zero, every further
								// run does nothing, so startGame is called only once per task.
								int countdown = 5;
								
								@Override
								public void run(){
									if(countdown == 0) {
										plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.CountdownNow")));
										plugin.startGame();
										countdown--;
									} else if(countdown > 0){
										String message = ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Countdown"));
										message = message.replaceAll("%seconds", String.valueOf(this.countdown));
										plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + message);
										countdown--;
									}
								}
							}, 0L, 20L);
							return true;
						} else {
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.RunningGame")));
							return true;
						}
					}
				} else if(args[0].equalsIgnoreCase("start")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
				if(p.hasPermission("timc.stop")) {
					if(args[0].equalsIgnoreCase("stop")) {
						// stopGame takes no arena, so args[1] is needed to reach this branch but
						// is not passed on.
						this.plugin.stopGame();
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.Stopped")));
						return true;
					}
				} else if(args[0].equalsIgnoreCase("stop")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
			}
			// Three-argument commands: tpadd checks the subcommand name before the permission,
			// while settester uses the same paired check as the two-argument block.
			if(args.length == 3) {
				if(args[0].equalsIgnoreCase("tpadd")) {
					if(p.hasPermission("timc.tp.add")) {
						// Bukkit.getPlayer returns null when no online player matches the name, so
						// passes can only be added to online players.
						if(Bukkit.getPlayer(args[1]) == null) {
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Der Spieler '" + args[1] + "' ist nicht online.");
							return true;
						}
						try {
							// parseInt runs before addTraitorPass, so an amount such as abc
							// reaches the catch without any passes being added.
							PlayerConfig.addTraitorPass(Bukkit.getPlayer(args[1]), Integer.parseInt(args[2]));
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Dem Spieler '" + args[1] + "' wurden '" + args[2] + "' Traitorpässe hinzugefügt.");
							return true;
						} catch(NumberFormatException ex) {
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Schonmal " + args[2] + " Traitorpässe gesehen?");
							return true;
						}						
					} else {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
						return true;
					}
				}
				if(p.hasPermission("timc.settester")) {
					if(args[0].equalsIgnoreCase("settester")) {
						// The stored value joins the selection kind and the arena, such as wall:2,
						// under the player's name, and a later put for the same player replaces
						// it. A kind other than button, wall or lamps falls through to help.
						if(args[1].equalsIgnoreCase("button")) {
							this.plugin.playersBuildTester.put(p.getName(),"button:"+args[2]);
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Please select the testerbutton of arena " + ChatColor.GOLD + args[2]);
							return true;
						} else if(args[1].equalsIgnoreCase("wall")) {
							this.plugin.playersBuildTester.put(p.getName(),"wall:"+args[2]);
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Please select the testerwall of arena " + ChatColor.GOLD + args[2]);
							// Hotbar slot 0 is overwritten with the selection tool; the button
							// kind hands out no tool.
							p.getInventory().setItem(0, new ItemStack(Material.WOOD_SPADE));
							return true;
						} else if(args[1].equalsIgnoreCase("lamps")) {
							this.plugin.playersBuildTester.put(p.getName(),"lamps:"+args[2]);
							p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + ChatColor.GOLD + " Please select the lamps of arena " + ChatColor.GOLD + args[2]);
							p.getInventory().setItem(0, new ItemStack(Material.WOOD_SWORD));
							return true;
						}
					}
				} else if(args[0].equalsIgnoreCase("settester")) {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
					return true;
				}
			}
			// Reached only when no earlier one-argument branch has returned.
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("help")) {
					this.showHelp(p);
					return true;
				}
			}
			// Every unmatched command ends here, including hub from a permitted player who is not
			// in a game.
			this.showHelp(p);
		}
		return true;
	}

	/**
	 * Prints a fixed list of commands; the lines are static text and are not filtered by the
	 * player's permissions.
	 */
	private void showHelp(Player p) {
		p.sendMessage(ChatColor.GREEN + "[]=====" + ChatColor.WHITE + " Trouble in Minecraft " + ChatColor.GREEN + "===== []");
		p.sendMessage(ChatColor.YELLOW + "timc help: " + ChatColor.WHITE + "Show this help");
		p.sendMessage(ChatColor.YELLOW + "timc start <arena>: " + ChatColor.WHITE + "Start game in arena");
		p.sendMessage(ChatColor.YELLOW + "timc stop <arena>: " + ChatColor.WHITE + "Stop game in arena");
		p.sendMessage(ChatColor.YELLOW + "timc setgamespawn <arena>: " + ChatColor.WHITE + "Set the gamespawn of arena");
		p.sendMessage(ChatColor.YELLOW + "timc setlobbyspawn <arena>: " + ChatColor.WHITE + "Set the lobbyspawn of arena");
		p.sendMessage(ChatColor.YELLOW + "timc setbackspawn <arena>: " + ChatColor.WHITE + "Set the backspawn of arena");
		p.sendMessage(ChatColor.YELLOW + "timc hub: " + ChatColor.WHITE + "Leave a running game");
		p.sendMessage(ChatColor.YELLOW + "timc info: " + ChatColor.WHITE + "Shows informations about the plugin");
		p.sendMessage(ChatColor.YELLOW + "timc enable/disable <arena>: " + ChatColor.WHITE + "Enable/Disable an arena");
		p.sendMessage(ChatColor.YELLOW + "timc tpadd <player> <amount>: " + ChatColor.WHITE + "Adds traitorpasses to a spezific player");
		p.sendMessage(ChatColor.YELLOW + "timc update: " + ChatColor.WHITE + "Update to newest version");
		p.sendMessage(ChatColor.YELLOW + "traitor: " + ChatColor.WHITE + "push to traitor");
		p.sendMessage(ChatColor.YELLOW + "traitorshop: " + ChatColor.WHITE + "funny weaponshop for traitors");
	}

}
