/*
 * Bukkit event handlers that run a round-based traitor-versus-innocent game in one arena, using
 * the game state held on the TIMC plugin: its in-game, dead, role and peace-period collections,
 * its config and its database. Joining players are loaded from or added to the database and handed
 * to the plugin. Block clicks hand out weapons from chests and ender chests, record build-mode
 * points into the config, and run the timed traitor tester. Deaths leave a zombie corpse whose
 * record a detective can read, update karma and stats, and turn the player into a hidden, flying
 * spectator on respawn. Other handlers cancel damage, commands, building, item moves and hunger
 * for players in a match, and set chat formats, name tags, the login check and the server-list
 * status.
 */
package de.minevik.timc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.kitteh.tag.PlayerReceiveNameTagEvent;
import org.kitteh.tag.TagAPI;

/**
 * Registered with Bukkit as a listener; every handler reads and changes state owned by the plugin,
 * so handlers here share that state with the plugin's own code.
 */
public class TIMC_Listener implements Listener {
	
	public TIMC plugin;
	/**
	 * Source of the random 1..3 roll that picks which weapon a chest offers.
	 */
	public Random generator = new Random();
	/**
	 * Holds the inventory last checked by giveItem; it is overwritten on each call and not read
	 * anywhere else.
	 */
	private Inventory inv;
	/**
	 * Arena ids, as strings, whose traitor tester is busy; an id is added when a test starts and
	 * removed when its delayed result runs, so one test per arena runs at a time.
	 */
	private List<String> traitorTester = new ArrayList<String>();
	/**
	 * Arena id used by most handlers; no code in this class assigns it again, so they all act on
	 * arena 1.
	 */
	private int arena = 1;
	
	/**
	 * Keeps the plugin so handlers reach its config, database, player collections and scheduler.
	 */
	public TIMC_Listener(TIMC timv){
		this.plugin = timv;
	}
	
	/**
	 * Does anything only when the arena's lobby spawn is configured, so a server without a set-up
	 * arena keeps the normal join flow.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		final Player p = event.getPlayer();
		// The check looks for the lobby spawn's X value alone as the sign that the arena is set
		// up.
		if(plugin.getConfig().contains("Arenen."+arena+".spawn.lobby.posX")){
			String playername = "";
			int karma = 200;
			try {
				// Connection is opened here and closed at the end of the block; the insert and the
				// karma read both run on it.
				plugin.db.connect();
				// Single quotes in the name are doubled so the name stays one SQL string literal,
				// e.g. O'Neil becomes 'O''Neil'; the second column of the matching row is read.
				playername = plugin.db.getString("SELECT * FROM timc_players WHERE playername = '" + p.getName().replace("'", "''") + "'", 2);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// An empty read is treated as no stored row, so a new row is inserted with karma 200
			// and zero pass, kills and deaths; if the connect or read throws, playername stays
			// empty and the insert is tried as well.
			if(playername.equalsIgnoreCase("")){
				try {
					// A new player's karma stays at the default 200 set above, matching the value
					// written in this row.
					plugin.db.doQuery("INSERT INTO timc_players (playername, karma, traitorpass, kills, deaths) VALUES ('"+
							p.getName().replace("'", "''") + "', '200', '0', '0', '0');");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Stored karma is read from the third column of the same row and replaces the
					// 200 default.
					karma = plugin.db.getInt("SELECT * FROM timc_players WHERE playername = '" + p.getName().replace("'", "''") + "'", 3);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The plugin places the player into the arena with the karma found; the join message
			// is cleared only on this path.
			plugin.playerJoinArena(p, karma);
			event.setJoinMessage("");
			try {
				plugin.db.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		final Player p = event.getPlayer();
		if(event.getAction() == Action.RIGHT_CLICK_BLOCK){
			// The clicked block's state decides which branch runs; a block can match the sign,
			// chest, build-mode, ender chest and button tests in turn.
			BlockState zustand = event.getClickedBlock().getState();
			if(zustand instanceof Sign){
				Sign schild = (Sign)zustand;
				// Matches the bold dark red third line that onSignCreate writes, so only signs
				// made through that handler send the player to the lobby.
				if(schild.getLine(2).equalsIgnoreCase(ChatColor.DARK_RED + "" + ChatColor.BOLD + "[LOBBY]")){
					p.chat("/lobby");
				}
			}
			// Chests give items only to players in a match; anyone else opens them normally.
			if(zustand instanceof Chest){
				if(plugin.playersIngame.contains(p)){
					Chest kiste = (Chest)zustand;
					// rd is 1, 2 or 3, each a branch of giveItem. When the player already holds
					// the rolled items, the click gives nothing, the chest stays and the open is
					// cancelled.
					int rd = generator.nextInt(3) + 1;
					// On success the chest is removed and its location logged under kisten, then
					// TagAPI resends name tags for the player.
					if(giveItem(rd, p)==true){
						kiste.getBlock().setType(Material.AIR);
						saveChest(kiste);
						TagAPI.refreshPlayer(p);
					} else {
						event.setCancelled(true);
					}
				}
			}
			// The ender chest gives one iron sword only after the game has started and the peace
			// period is over. The block becomes air and is logged under enderkisten.
			// Any iron sword, worn or not, counts.
			if(zustand.getBlock().getType() == Material.ENDER_CHEST && plugin.playersIngame.contains(p)){
				if(plugin.gameStarted.contains("" + arena) && plugin.playersIngame.contains(p) && (!plugin.peacePeriod.contains("" + arena))){
					if(!(p.getInventory().contains(Material.IRON_SWORD))){
						zustand.getBlock().setType(Material.AIR);
						p.getInventory().addItem(new ItemStack(Material.IRON_SWORD));
						p.updateInventory();
						saveEnderChest(zustand.getBlock());
					}
				} else {
					if(plugin.playersIngame.contains(p)){
						p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
								ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.UsedEnderChest")));
						event.setCancelled(true);
					}
				}
			}
				// Build mode: playersBuildTester maps a player name to "mode:arenaId" or
				// "mode:arenaId:2", where the third part means the first point is already stored.
				if(plugin.playersBuildTester.containsKey(p.getName())){
					for(String key : plugin.playersBuildTester.keySet()){
						if(key.equalsIgnoreCase(p.getName())){
							// For a value like wall:2:2, infos[0] is the mode, infos[1] the arena
							// id and a length of 3 marks the second point.
							final String[] infos = plugin.playersBuildTester.get(key).split(":");
							// The item in hand picks the tool: wooden spade for wall corners,
							// wooden sword for lamps, anything else for the tester button.
							if(p.getItemInHand().getType() == Material.WOOD_SPADE){
								if(infos[0].equalsIgnoreCase("wall")){
									// Second click stores corner 2 and ends build mode; first
									// click stores corner 1 and moves the entry to the :2 step.
									if(infos.length==3){
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.2." + "posX", zustand.getLocation().getBlockX());
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.2." + "posY", zustand.getLocation().getBlockY());
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.2." + "posZ", zustand.getLocation().getBlockZ());
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.2." + "world", zustand.getLocation().getWorld().getName());
										plugin.saveConfig();
										plugin.playersBuildTester.remove(p.getName());
										p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " Created wallpoint 2 of arena " + infos[1] +" successfully! You are now finsih!");
									} else {
										// The entry is replaced with the :2 form before and after
										// the config write, so the next spade click saves corner
										// 2.
										plugin.playersBuildTester.remove(p.getName());
										plugin.playersBuildTester.put(p.getName(), "wall:" + infos[1] + ":2");
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.1." + "posX", zustand.getLocation().getBlockX());
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.1." + "posY", zustand.getLocation().getBlockY());
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.1." + "posZ", zustand.getLocation().getBlockZ());
										plugin.getConfig().set("Arenen." + infos[1] + ".wall.1." + "world", zustand.getLocation().getWorld().getName());
										plugin.saveConfig();
										plugin.playersBuildTester.remove(p.getName());
										plugin.playersBuildTester.put(p.getName(), "wall:" + infos[1] + ":2");
										p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " Created wallpoint 1 of arena " + infos[1] +" successfully! Please select second now!");
									}
								}
							} else if(p.getItemInHand().getType() == Material.WOOD_SWORD){
								// Same two-step pattern as the wall, but each chosen block is also
								// turned into an unlit redstone lamp, the state the tester needs
								// before it starts.
								if(infos[0].equalsIgnoreCase("lamps")){
									if(infos.length==3){
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.2." + "posX", zustand.getLocation().getBlockX());
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.2." + "posY", zustand.getLocation().getBlockY());
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.2." + "posZ", zustand.getLocation().getBlockZ());
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.2." + "world", zustand.getLocation().getWorld().getName());
										plugin.saveConfig();
										zustand.getLocation().getBlock().setType(Material.REDSTONE_LAMP_OFF);
										plugin.playersBuildTester.remove(p.getName());
										p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " Created lamp 2 of arena " + infos[1] +" successfully! You are now finsih!");
									} else {
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.1." + "posX", zustand.getLocation().getBlockX());
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.1." + "posY", zustand.getLocation().getBlockY());
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.1." + "posZ", zustand.getLocation().getBlockZ());
										plugin.getConfig().set("Arenen." + infos[1] + ".lamp.1." + "world", zustand.getLocation().getWorld().getName());
										plugin.saveConfig();
										zustand.getLocation().getBlock().setType(Material.REDSTONE_LAMP_OFF);
										plugin.playersBuildTester.remove(p.getName());
										plugin.playersBuildTester.put(p.getName(), "lamps:" + infos[1] + ":2");
										p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " Created lamp 1 of arena " + infos[1] +" successfully! Please select second now!");
									}
								}
							} else {
								// Only the button mode takes a wooden or stone button.
								if((zustand.getType() == Material.WOOD_BUTTON || zustand.getType() == Material.STONE_BUTTON) && infos[0].equalsIgnoreCase("button")){
									p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " Created testerbutton of arena " + infos[1] +" successfully!");
									plugin.getConfig().set("Arenen." + infos[1] + ".button." + "posX", zustand.getLocation().getBlockX());
									plugin.getConfig().set("Arenen." + infos[1] + ".button." + "posY", zustand.getLocation().getBlockY());
									plugin.getConfig().set("Arenen." + infos[1] + ".button." + "posZ", zustand.getLocation().getBlockZ());
									plugin.getConfig().set("Arenen." + infos[1] + ".button." + "world", zustand.getLocation().getWorld().getName());
									plugin.saveConfig();
									plugin.playersBuildTester.remove(p.getName());
								}
							}
						}
					}
				}
				// Runs after the build-mode steps; if the earlier ender chest step already turned
				// the block into air, the live block type no longer matches here.
				if(zustand.getBlock().getType() == Material.ENDER_CHEST && plugin.playersIngame.contains(p)){
					if(plugin.gameStarted.contains("" + arena) && plugin.playersIngame.contains(p) && (!plugin.peacePeriod.contains("" + arena))){
						if(!(p.getInventory().contains(Material.IRON_SWORD))){
							zustand.getBlock().setType(Material.AIR);
							p.getInventory().addItem(new ItemStack(Material.IRON_SWORD));
							p.updateInventory();
							saveEnderChest(zustand.getBlock());
						}
					} else {
						if(plugin.playersIngame.contains(p)){
							p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
									ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.UsedEnderChest")));
							event.setCancelled(true);
						}
					}
				}
				// Traitor tester: a button press runs a test only when it hits the configured
				// tester button of this arena.
				if((zustand.getBlock().getType() == Material.STONE_BUTTON) || zustand.getBlock().getType() == Material.WOOD_BUTTON){
					// The tester works only for living players in a match after the peace period;
					// the else branch explains to the others why it did nothing.
					if(plugin.playersIngame.contains(p) && (!plugin.peacePeriod.contains("" + arena)) && (!plugin.playersIngameDead.contains(p))){
						Location buttonLoc = zustand.getLocation();
						// The configured button position is rebuilt as a Location so it can be
						// compared with the clicked block's location.
						Location testerButtonLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".button.world")), 
								plugin.getConfig().getInt("Arenen." + arena + ".button.posX"), plugin.getConfig().getInt("Arenen." + arena + ".button.posY"), 
								plugin.getConfig().getInt("Arenen." + arena + ".button.posZ"));
						if(testerButtonLoc.equals(buttonLoc)){
							// A free slot starts a test; a busy slot cancels the press and reports
							// the tester as full.
							if(!traitorTester.contains(arena + "") == true){
								final Location lampLocRight = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".lamp.1.world")), 
										plugin.getConfig().getInt("Arenen." + arena + ".lamp.1.posX"), plugin.getConfig().getInt("Arenen." + arena + ".lamp.1.posY"), 
										plugin.getConfig().getInt("Arenen." + arena + ".lamp.1.posZ"));
								final Location lampLocLeft = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".lamp.2.world")), 
										plugin.getConfig().getInt("Arenen." + arena + ".lamp.2.posX"), plugin.getConfig().getInt("Arenen." + arena + ".lamp.2.posY"), 
										plugin.getConfig().getInt("Arenen." + arena + ".lamp.2.posZ"));
								final Block lampR = lampLocRight.getWorld().getBlockAt(lampLocRight);
								final Block lampL = lampLocLeft.getWorld().getBlockAt(lampLocLeft);
								final int arenaID = arena;
								// Both lamps must be unlit; while a traitor result still glows the
								// press is ignored without a message.
								if((lampR.getType() == Material.REDSTONE_LAMP_OFF) && (lampL.getType() == Material.REDSTONE_LAMP_OFF)){
									plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " " + 
											ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.TesterJoin").replaceAll("%player", p.getName())));
									// Marking the slot before the glass wall and scheduling keeps
									// a second press during the 7 seconds on the busy path.
									traitorTester.add(arenaID + "");
									// The glass wall fills the box between the two configured wall
									// corners.
									setTesterWall(Material.GLASS, arena);
									// The result comes 7*20 ticks later, 7 seconds at Bukkit's 20
									// ticks per second; the role is checked then, not at the
									// press.
									plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
										public void run(){
											// A traitor result lights both lamps as glowstone and
											// sets them back to unlit lamps 2*20 ticks later,
											// which also lets the tester be used again.
											if(plugin.traitors.containsKey(p.getName()) == true){
												//Traitor
												lampR.setType(Material.GLOWSTONE);
												lampL.setType(Material.GLOWSTONE);
												plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
													public void run(){
														
														lampR.setType(Material.REDSTONE_LAMP_OFF);
														lampL.setType(Material.REDSTONE_LAMP_OFF);
													}
												}, 2*20);
												plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD +
														ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.TesterTraitor").replaceAll("%player", p.getName())));
											} else {
												//Innocent
												plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD +
														ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.TesterInnocent").replaceAll("%player", p.getName())));
											}
											// Uses the copy of the arena id captured when the test
											// started, then frees the tester slot last.
											setTesterWall(Material.AIR, arenaID);
											traitorTester.remove(arenaID + "");
										}
										
									}, 7*20);
								}
							} else if(traitorTester.contains(arena + "")){
								// Cancelling the press stops the button from activating while
								// another test is running.
								event.setCancelled(true);
								p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
										ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.TesterFull")));
							}
							
						}
					} else {
						// Peace period is checked before death, so a dead player pressing during
						// the peace period gets the too-early message.
						if(plugin.peacePeriod.contains("" + arena)){
							event.setCancelled(true);
							p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
									ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.TesterTooEarly")));
						} else if(plugin.playersIngameDead.contains(p)){
							event.setCancelled(true);
							p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
									ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.TesterDead")));
						}
					}
				}
		}
	}
	/**
	 * Fills every block in the box between the arena's two wall corners with material m, inclusive
	 * on all sides.
	 */
	private void setTesterWall(Material m, int arena) {
		int X1;
		int Y1;
		int Z1;
		int X2;
		int Y2;
		int Z2;
		final Location loc1 = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".wall.1.world")), 
				plugin.getConfig().getInt("Arenen." + arena + ".wall.1.posX"), plugin.getConfig().getInt("Arenen." + arena + ".wall.1.posY"), 
				plugin.getConfig().getInt("Arenen." + arena + ".wall.1.posZ"));
		final Location loc2 = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".wall.2.world")), 
				plugin.getConfig().getInt("Arenen." + arena + ".wall.2.posX"), plugin.getConfig().getInt("Arenen." + arena + ".wall.2.posY"), 
				plugin.getConfig().getInt("Arenen." + arena + ".wall.2.posZ"));
		X1 = loc1.getBlockX();
		Y1 = loc1.getBlockY();
		Z1 = loc1.getBlockZ();
		X2 = loc2.getBlockX();
		Y2 = loc2.getBlockY();
		Z2 = loc2.getBlockZ();
		// Corners are swapped per axis so the loops always run from low to high; e.g. corners
		// (5,64,10) and (3,66,10) give x 3..5, y 64..66, z 10, so 9 blocks.
		if (X1 > X2) {
			final int temp = X1;
			X1 = X2;
			X2 = temp;
		}
		if (Y1 > Y2) {
			final int temp = Y1;
			Y1 = Y2;
			Y2 = temp;
		}
		if (Z1 > Z2) {
			final int temp = Z1;
			Z1 = Z2;
			Z2 = temp;
		}
		// Blocks are set in the world of corner 1; the world stored for corner 2 only feeds its
		// coordinates.
		for (int x = X1; x <= X2; x++) {
			for (int y = Y1; y <= Y2; y++) {
				for (int z = Z1; z <= Z2; z++) {
					loc1.getWorld().getBlockAt(x, y, z).setType(m);
				}
			}
		}
	}
	
	/**
	 * Sends both update notices to players with the warn permission while the plugin's update flag
	 * is set.
	 */
	@EventHandler
	public void onPlayerJoinWarnUpdate(PlayerJoinEvent event){
		final Player p = event.getPlayer();
		if(p.hasPermission("timc.warnOnUpdate") && plugin.update){
			p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
					ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NewVersion")));
			p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
					ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.UpdateNote")));
		}
	}
	
	/**
	 * Players in a match or already dead are removed through the plugin; only a living player's
	 * exit is announced to the arena.
	 */
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event){
		Player p = event.getPlayer();
		if(plugin.playersIngame.contains(p)){
			plugin.playerRemove(p);
			plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
					ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.PlayerLeft").replaceAll("%player", p.getName())));
		} else if(plugin.playersIngameDead.contains(p)){
			plugin.playerRemove(p);
		}
	}
	
	/**
	 * Gives the first weapon in the order bow, wooden sword, stone sword that the roll allows and
	 * the player lacks, and returns whether anything was given.
	 */
	public boolean giveItem(int zahl, Player p){
		inv = p.getInventory();
		// Roll 1 allows bow or wooden sword, 2 wooden or stone sword, 3 bow or stone sword; e.g.
		// roll 3 with a bow already held gives the stone sword, and roll 1 with bow and wooden
		// sword held returns false.
		if(!(inv.contains(Material.BOW)) && (zahl==1 || zahl==3)){
			// The open inventory is closed before adding items, so the chest click does not show
			// the chest contents.
			p.closeInventory();
			// A bow always comes with 64 arrows.
			p.getInventory().addItem(new ItemStack(Material.ARROW, 64));
			p.getInventory().addItem(new ItemStack(Material.BOW));
			p.updateInventory();
			return true;
		} else if(!(inv.contains(Material.WOOD_SWORD)) && (zahl==2 || zahl==1)){
			p.closeInventory();
			p.getInventory().addItem(new ItemStack(Material.WOOD_SWORD));
			p.updateInventory();
			return true;
		} else if(!(inv.contains(Material.STONE_SWORD)) && (zahl==3 || zahl==2)){
			p.closeInventory();
			p.getInventory().addItem(new ItemStack(Material.STONE_SWORD));
			p.updateInventory();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Appends the chest's block position and world to the arena's kisten list, using the stored
	 * count as the next index.
	 */
	public void saveChest(Chest kiste){
		int anzahlKisten = 0;
		if(plugin.getConfig().contains("Arenen."+arena+".kisten.anzahl")){
			anzahlKisten = plugin.getConfig().getInt("Arenen."+arena+".kisten.anzahl");
		}
		// The count is raised before the entry is written, and the entry uses the old count; with
		// no count yet the chest goes to index 0 and anzahl becomes 1, and the next chest goes to
		// index 1.
		plugin.getConfig().set("Arenen."+arena+".kisten.anzahl", anzahlKisten + 1);
		int posX = kiste.getLocation().getBlockX();
		int posY = kiste.getLocation().getBlockY();
		int posZ = kiste.getLocation().getBlockZ();
		String world = kiste.getLocation().getWorld().getName();
		plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".posX", posX);
		plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".posY", posY);
		plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".posZ", posZ);
		plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".world", world);
		plugin.saveConfig();
	}
	/**
	 * Works like saveChest for ender chests, keeping its own count and list under enderkisten.
	 */
	public void saveEnderChest(Block kiste){
		int anzahlKisten = 0;
		if(plugin.getConfig().contains("Arenen."+arena+".enderkisten.anzahl")){
			anzahlKisten = plugin.getConfig().getInt("Arenen."+arena+".enderkisten.anzahl");
		}
		plugin.getConfig().set("Arenen."+arena+".enderkisten.anzahl", anzahlKisten + 1);
		int posX = kiste.getLocation().getBlockX();
		int posY = kiste.getLocation().getBlockY();
		int posZ = kiste.getLocation().getBlockZ();
		String world = kiste.getLocation().getWorld().getName();
		plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".posX", posX);
		plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".posY", posY);
		plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".posZ", posZ);
		plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".world", world);
		plugin.saveConfig();
	}
	
	//TAGAPI START
	@EventHandler
	public void onNameTag(PlayerReceiveNameTagEvent event) {
		// Each step overwrites the tag, so the last matching rule wins: plain name, yellow for
		// players in a match, bold dark red when viewer and named player are both traitors, green
		// for detectives to everyone, aqua for innocents to traitor viewers.
		event.setTag(event.getNamedPlayer().getName());
		if((plugin.playersIngame.contains(event.getNamedPlayer()))){
			event.setTag(ChatColor.YELLOW + event.getNamedPlayer().getName());
		}
	    // Traitors see each other only; event.getPlayer() is the viewer and getNamedPlayer() the
	    // player whose tag is shown.
	    if((plugin.traitors.containsKey(event.getNamedPlayer().getName())) && plugin.traitors.containsKey(event.getPlayer().getName())){
	    	//GET ALL TRAITORS
	    	event.setTag(ChatColor.DARK_RED + "" + ChatColor.BOLD + event.getNamedPlayer().getName());
	    }
	    if(plugin.detectives.containsKey(event.getNamedPlayer().getName())){
	    	//GET ALL DETECTIVES
	    	event.setTag(ChatColor.GREEN + "" + event.getNamedPlayer().getName());
	    }
	    // Innocents stand out only to traitors; other viewers keep the yellow or plain tag.
	    if(plugin.innocents.containsKey(event.getNamedPlayer().getName()) && plugin.traitors.containsKey(event.getPlayer().getName())){
	    	//GET ALL INNOCENTS
	    	event.setTag(ChatColor.AQUA + event.getNamedPlayer().getName());
	    }
	}
	//TAGAPI END
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent event){
		// Local arena shadows the field and stays 0 unless the victim is in a match.
		int arena = 0;
		Entity opfer = event.getEntity();
		Entity damager = event.getDamager();
		// Dead players can never deal damage, whatever they hit.
		if(damager instanceof Player){
			Player d = (Player)damager;
			if(plugin.playersIngameDead.contains(d)){
				event.setCancelled(true);
				return;
			}
		}
		// Player or arrow hits on a player are blocked in the peace period and before the game has
		// started; other damage sources on players in a match are always blocked.
		if((opfer instanceof Player) && ((damager instanceof Player) || (damager instanceof Arrow))){
			Player p = (Player)opfer;
			if(plugin.playersIngame.contains(p)){
				arena = plugin.getArena(p);
			}
			// The arena comes from the victim's own arena here, not from the arena field.
			if(plugin.playersIngame.contains(p) && plugin.peacePeriod.contains(String.valueOf(arena))){
		        event.setCancelled(true);
		    } else {
		    	if(plugin.playersIngame.contains(p)){
		    		if(!plugin.gameStarted.contains(plugin.getArena(p) + "")){
		    			event.setCancelled(true);
		    		}
		    	}
		    }
		} else if(opfer instanceof Player){
			// Hits from anything but a player or arrow, such as mobs, never hurt a player in a
			// match.
			Player p = (Player)opfer;
			if(plugin.playersIngame.contains(p)){
				event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Covers all damage types: corpse zombies and dead players take none, and players in a match
	 * take none until their arena's game starts.
	 */
	@EventHandler
	public void onEntityGetDamage(EntityDamageEvent event){
		Entity entity = event.getEntity();
		//Zombie
		if(entity instanceof Zombie){
			Zombie zombie = (Zombie)entity;
			// A zombie counts as a corpse while its entity id is a key in deadInfos.
			if(plugin.deadInfos.containsKey(zombie.getEntityId()+"")){
				event.setCancelled(true);
			}
		}
		//Player
		if(entity instanceof Player){
			Player p = (Player)entity;
			if(plugin.playersIngameDead.contains(p)){
				event.setCancelled(true);
			} else {
				if(plugin.playersIngame.contains(p)){
					if(!plugin.gameStarted.contains(plugin.getArena(p) + "")){
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	/**
	 * A death after the peace period makes the player a spectator and leaves a corpse; a death
	 * during the peace period only sends the player back to the game spawn.
	 */
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event){
		Player p = event.getEntity().getPlayer();
		// Captured before the teleport so the corpse spawns where the player died.
		Location spawnLoc = p.getLocation();
		if((plugin.playersIngame.contains(p)) && (!plugin.peacePeriod.contains("" + plugin.getArena(p)))){
			int arena = plugin.getArena(p);
			plugin.playersIngameDead.add(p);
			// The alive count shown is playersAmount for the arena minus one, counting this death.
			plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
					ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.PlayerDead")).
					replaceAll("%alivePlayers", String.valueOf(plugin.playersAmount[arena]-1)));
			event.setDeathMessage("");
			// A zombie at the death spot stands in as the corpse.
			final Entity entity = Bukkit.getWorld(p.getLocation().getWorld().getName()).spawnEntity(spawnLoc, EntityType.ZOMBIE);
			// Type holds the victim's role before it is removed from the role maps, so the karma
			// rules below still see it.
			String type = "Unschuldiger";
			if(plugin.traitors.containsKey(p.getName())){
				type = "Terrorist";
			} else if(plugin.detectives.containsKey(p.getName())){
				type = "Detektiv";
			}
			// deadInfos value is "victim/killer/type", with unknown as killer when no player
			// killed them; onEntityRightclickEntity splits it on the slash.
			if(p.getKiller()!=null){
				plugin.deadInfos.put(entity.getEntityId() + "", p.getName() + "/" + p.getKiller().getName() + "/" + type);
			} else {
				plugin.deadInfos.put(entity.getEntityId() + "", p.getName() + "/" + "unknown" + "/" + type);
			}
			final Zombie zombie = (Zombie)entity;
			zombie.setCanPickupItems(false);
			// The corpse is set to target itself and, through onEntityTarget, cancels other
			// targets, so it stays passive.
			zombie.setTarget((LivingEntity)entity);
			// The corpse is killed after 60*20 ticks, 60 seconds.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run(){
					zombie.setHealth(0.0);
				}
			}, 60*20);
			if(plugin.traitors.containsKey(p.getName())){
				plugin.traitors.remove(p.getName());
			} else if(plugin.detectives.containsKey(p.getName())){
				plugin.detectives.remove(p.getName());
			} else if(plugin.innocents.containsKey(p.getName())){
				plugin.innocents.remove(p.getName());
			}
			// Karma rules by killer role: a traitor gains 10 karma and 2 points for an innocent,
			// 20 karma and 3 points for a detective, and loses 50 for a traitor; detectives and
			// innocents lose 10 for an innocent, lose 50 for a detective and gain 10 or 20 for a
			// traitor.
			if(p.getKiller()!=null){
				if(plugin.traitors.containsKey(p.getKiller().getName())){
					if(type.equalsIgnoreCase("Unschuldiger")){
						PlayerConfig.addKarma(p.getKiller(), 10);
						PlayerConfig.addPoint(p.getKiller(), 2);
					} else if(type.equalsIgnoreCase("Detektiv")){
						PlayerConfig.addKarma(p.getKiller(), 20);
						PlayerConfig.addPoint(p.getKiller(), 3);
					} else if(type.equalsIgnoreCase("Terrorist")){
						PlayerConfig.remKarma(p.getKiller(), 50);
					}
				} else if(plugin.detectives.containsKey(p.getKiller().getName())){
					if(type.equalsIgnoreCase("Unschuldiger")){
						PlayerConfig.remKarma(p.getKiller(), 10);
					} else if(type.equalsIgnoreCase("Terrorist")){
						PlayerConfig.addKarma(p.getKiller(), 10);
					} else if(type.equalsIgnoreCase("Detektiv")){
						PlayerConfig.remKarma(p.getKiller(), 50);
					}
				} else if(plugin.innocents.containsKey(p.getKiller().getName())){
					if(type.equalsIgnoreCase("Unschuldiger")){
						PlayerConfig.remKarma(p.getKiller(), 10);
					} else if(type.equalsIgnoreCase("Terrorist")){
						PlayerConfig.addKarma(p.getKiller(), 20);
					} else if(type.equalsIgnoreCase("Detektiv")){
						PlayerConfig.remKarma(p.getKiller(), 50);
					}
				}
				// The killer's experience level is set to show their new karma, then a kill is
				// recorded.
				p.getKiller().setLevel(PlayerConfig.getKarma(p.getKiller()));
				PlayerConfig.addKill(p.getKiller());
			}
			p.setLevel(PlayerConfig.getKarma(p));
			PlayerConfig.addDeath(p);
			TagAPI.refreshPlayer(p);
			// The dead player is sent to the game spawn, then removed from the match through the
			// plugin.
			final Location deathLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".spawn.game.world")), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posY"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.pitch"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.yaw"));
			p.teleport(deathLoc);
			plugin.playerRemove(p);
			
		} else if(plugin.playersIngame.contains(p) && plugin.peacePeriod.contains("" + plugin.getArena(p))){
			// During the peace period the death costs nothing: no corpse, no karma change, only a
			// move back to the game spawn.
			int arena = plugin.getArena(p);
			Location gameLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".spawn.game.world")), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posY"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.pitch"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.yaw"));
			p.teleport(gameLoc);
			event.setDeathMessage("");
		}
	}
	/**
	 * Blocks commands for players in a match unless they start with /timc, /traitor, /t followed
	 * by a space or /b, or the player holds the bypass permission.
	 */
	@EventHandler
	public void onPlayerUseCommand(PlayerCommandPreprocessEvent event){
		Player p = event.getPlayer();
		// The /b test is a bare prefix, so every command beginning with /b passes.
		if((plugin.playersIngame.contains(p)) && (!event.getMessage().startsWith("/timc")) 
				&& (!event.getMessage().startsWith("/traitor")) && (!event.getMessage().startsWith("/t ")) && (!event.getMessage().startsWith("/b")) 
				&& (!p.hasPermission("timc.useCommandsWhileIngame"))){
			p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
					ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.CommandsNotAllowed")));
			event.setCancelled(true);
		}
	}
	/**
	 * Players in a match, alive or dead, cannot break blocks.
	 */
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		if((plugin.playersIngame.contains(event.getPlayer()) || 
				(plugin.playersIngameDead.contains(event.getPlayer())))){
			event.setCancelled(true);
		}
	}
	/**
	 * Players in a match, alive or dead, cannot place blocks.
	 */
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event){
		if((plugin.playersIngame.contains(event.getPlayer()) ||
				(plugin.playersIngameDead.contains(event.getPlayer())))){
			event.setCancelled(true);
		}
	}
	/**
	 * Runs at HIGHEST priority so the respawn location set here comes after lower-priority
	 * handlers.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerRespawn(PlayerRespawnEvent event){
		Player p = event.getPlayer();
		// After the peace period a respawning player leaves the in-game set, becomes a flying
		// survival player at the game spawn and is hidden from every online player.
		if((plugin.playersIngame.contains(p)) && (!plugin.peacePeriod.contains("" + plugin.getArena(p)))){
			p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
					ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.FlyNow")));
			int arena = plugin.getArena(p);
			// Removal from playersIngame here is what ends the rules on damage, food and commands
			// for the spectator, while playersIngameDead rules still apply.
			plugin.playersIngame.remove(p);
			p.setGameMode(GameMode.SURVIVAL);
			p.setAllowFlight(true);
			Location deathLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".spawn.game.world")), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posY"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.pitch"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.yaw"));
			event.setRespawnLocation(deathLoc);
			// Hiding from all online players includes other spectators and the player themselves.
			for(Player players : plugin.getServer().getOnlinePlayers()){
				players.hidePlayer(p);
			}
			return;
		} else if((plugin.playersIngame.contains(p)) && (plugin.peacePeriod.contains("" + plugin.getArena(p)))){
			// During the peace period the player just respawns at the game spawn, still in the
			// match.
			int arena = plugin.getArena(p);
			Location gameLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString("Arenen." + arena + ".spawn.game.world")), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posY"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.pitch"), 
					plugin.getConfig().getInt("Arenen." + arena + ".spawn.game.yaw"));
			event.setRespawnLocation(gameLoc);
		}
	}
	
	/**
	 * A living detective right-clicking a corpse zombie with a stick reveals the victim and role
	 * to the arena and the killer to the detective alone.
	 */
	@EventHandler
	public void onEntityRightclickEntity(PlayerInteractEntityEvent event){
		final Entity target = event.getRightClicked();
		Player p = event.getPlayer();
		if(target instanceof Zombie){
		Zombie	leiche = (Zombie)target;
			// The corpse id is checked once here, then the loop below looks up the same key again
			// to read its record.
			if(plugin.deadInfos.containsKey(leiche.getEntityId() + "")){
				if(plugin.detectives.containsKey(p.getName())){
					if(p.getItemInHand().getType() == Material.STICK){
						if(!plugin.playersIngameDead.contains(p)){
							for(String key : plugin.deadInfos.keySet()){
								if(key.equalsIgnoreCase(target.getEntityId() + "")){
									// infos[0] is the victim, infos[1] the killer or unknown,
									// infos[2] the role name used when the death was recorded.
									String[] infos = plugin.deadInfos.get(key).split("/");
									String message = ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.DeadPlayerDetect")).replaceAll("%player", infos[0]);
									message = message.replaceAll("%type", infos[2]);
									plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + message);
									p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + 
											ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.DeadPlayerKilledBy")).replaceAll("%killer", infos[1]));
									// The custom name is shown and then recolored by role: aqua
									// innocent, dark red traitor, green detective; LEICHE stays
									// only for another role name.
									leiche.setCustomNameVisible(true);
									leiche.setCustomName("LEICHE");
									if(infos[2].equalsIgnoreCase("Unschuldiger")){
										leiche.setCustomName(ChatColor.AQUA + infos[0]);
									} else if(infos[2].equalsIgnoreCase("Terrorist")){
										leiche.setCustomName(ChatColor.DARK_RED + infos[0]);
									} else if(infos[2].equalsIgnoreCase("Detektiv")){
										leiche.setCustomName(ChatColor.GREEN + infos[0]);
									}
									// The corpse wears the victim's player head; the return stops
									// after the first matching record.
									leiche.getEquipment().setHelmet(getSkinnedHead(infos[0]));
									return;
								}
							}
						}
					}
				}
			}
		}
	}
	
	private ItemStack getSkinnedHead(String name){
	    // data value 3 is the player head
	    ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
	    SkullMeta meta = (SkullMeta) item.getItemMeta();
	    meta.setOwner(name);
	    item.setItemMeta(meta);
	    return item;
	}
	
	/**
	 * Dead players cannot drop items.
	 */
	@EventHandler
	public void onDropItem(PlayerDropItemEvent event){
		if(plugin.playersIngameDead.contains(event.getPlayer())){
			event.setCancelled(true);
		}
	}
	/**
	 * Dead players cannot pick up items.
	 */
	@EventHandler
	public void onPlayerPickupItem(PlayerPickupItemEvent event){
		if(plugin.playersIngameDead.contains(event.getPlayer())){
			event.setCancelled(true);
		}
	}
	/**
	 * A sign with [TIMC] on line one and stats on line two becomes a stats sign with the plugin
	 * prefix and a bold Stats line, and its last two lines are cleared.
	 */
	@EventHandler
	public void onSignChange(SignChangeEvent event){
		if(event.getLine(0).equalsIgnoreCase("[TIMC]") && event.getLine(1).equalsIgnoreCase("stats")){
			event.setLine(0, plugin.prefix_s);
			event.setLine(1, ChatColor.BOLD + "Stats");
			event.setLine(2, "");
			event.setLine(3, "");
		}
	}
	/**
	 * Players in a match do not lose or gain hunger.
	 */
	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent event){
		HumanEntity entity = event.getEntity();
		if(entity instanceof Player){
			Player p = (Player)entity;
			if(plugin.playersIngame.contains(p)){
				event.setCancelled(true);
			}
		}
	}
	/**
	 * Logins are refused while arena 1's game has started.
	 */
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event){
		if(plugin.gameStarted.contains(arena + "")){
			event.disallow(null, ChatColor.GOLD + "" + ChatColor.BOLD + "Dieses Spiel läuft bereits!");
		}
	}
	
	/**
	 * Runs at HIGHEST priority so this status becomes the list message after lower-priority
	 * handlers.
	 */
	@EventHandler (priority=EventPriority.HIGHEST)
	public void onServerListPing(ServerListPingEvent event){
		String status = ChatColor.RED + "[NotJoinable]";
		if(!plugin.gameStarted.contains(arena + "")){
			// Before the game starts, fewer than 24 online players show JOIN and 24 or more show
			// FULL; a started game shows InGame.
			if(Bukkit.getOnlinePlayers().length<24){
				status = ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "[JOIN]";
			} else {
				status = ChatColor.DARK_RED + "[FULL]";
			}
		} else {
			if(plugin.gameStarted.contains(arena + "")){
				status = ChatColor.DARK_GREEN + "[InGame]";
			}
		}
		event.setMotd(status);
		}
	/**
	 * A sign with [LOBBY] on its second line gets the bold dark red [LOBBY] third line that
	 * onPlayerInteract looks for.
	 */
	@EventHandler
	public void onSignCreate(SignChangeEvent event){
		if(event.getLine(1).equalsIgnoreCase("[LOBBY]")){
			event.setLine(1, "§lBack to");
			event.setLine(2, ChatColor.DARK_RED + "" + ChatColor.BOLD + "[LOBBY]");
		}
	}
	
	/**
	 * Sets the chat format by state, with %1$s as sender name and %2$s as message: karma in green
	 * during a game, DEAD for dead players, LOBBY before the game starts.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerChat(AsyncPlayerChatEvent event){
		// Karma is read from PlayerConfig for each message and shown in brackets before the name.
		if(plugin.playersIngame.contains(event.getPlayer()) && plugin.gameStarted.contains(arena+"")){
			int karma = PlayerConfig.getKarma(event.getPlayer());
			event.setFormat(ChatColor.GREEN + "(" + karma + ") " + ChatColor.RESET + "<%1$s> %2$s");
		} else if(plugin.playersIngameDead.contains(event.getPlayer())){
			// Dead players' chat reaches only dead players listed in this arena's players.
			event.getRecipients().clear();
			for(Player p:plugin.players[arena]){
				if(plugin.playersIngameDead.contains(p)){
					event.getRecipients().add(p);
				}
			}
			event.setFormat(ChatColor.DARK_RED + "DEAD " + ChatColor.RESET + "<%1$s> %2$s");
		} else if(!plugin.gameStarted.contains(arena+"")){
			// A player not in the match and not dead, while the game runs, keeps the default chat
			// format.
			event.setFormat(ChatColor.GOLD + "LOBBY " + ChatColor.RESET + "<%1$s> %2$s");
		}
	}
	
	/**
	 * Corpse zombies never pick a target, so they do not attack players.
	 */
	@EventHandler
	public void onEntityTarget(EntityTargetEvent event){
		Entity entity = event.getEntity();
		if(entity instanceof Zombie){
			Zombie leiche = (Zombie)entity;
			if(plugin.deadInfos.containsKey(leiche.getEntityId() + "")){
				event.setCancelled(true);
			}
		}
	}
}
