package de.minevik.timc;

import de.minevik.timc.traitorshop_items.CreeperArrow;
import de.minevik.timc.traitorshop_items.PressureExplosion;
import de.minevik.verification.Verification;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.kitteh.tag.TagAPI;

/**
 * The plugin's start and the arena game. A player stays in his slot of players until /timc hub or
 * stopGame frees it, so getArena and getPlayerNumber still find him after playerRemove; a slot
 * whose player is neither in playersIngame nor in playersIngameDead counts as free.
 */
public class TIMC extends JavaPlugin {

	/** Arena ids run from 0 to ARENAS - 1. */
	private static final int ARENAS = 100;

	public static String language;
	public String prefix_p = "[TIMC]";
	public String prefix_c = "[TIMC]";
	public String prefix_s = ChatColor.DARK_RED + "[TIMC]";

	public Player[][] players;
	public int[] playersAmount;
	public int maxPlayers;
	public List<Player> playersIngame = new ArrayList<Player>();
	public List<Player> playersIngameDead = new ArrayList<Player>();
	public List<Player> playersUsedTP = new ArrayList<Player>();
	/** Arena ids, as text, whose game runs (from the countdown on) or whose peace period runs. */
	public List<String> gameStarted = new ArrayList<String>();
	public List<String> peacePeriod = new ArrayList<String>();
	/** Player name to the arena the role is held in. */
	public HashMap<String, Integer> traitors = new HashMap<String, Integer>();
	public HashMap<String, Integer> detectives = new HashMap<String, Integer>();
	public HashMap<String, Integer> innocents = new HashMap<String, Integer>();
	/** Corpse entity id to "victim/killer/role". */
	public HashMap<String, String> deadInfos = new HashMap<String, String>();
	public boolean update = false;
	public PlayerConfig pc;
	public Traitorshop shop;

	private Random generator = new Random();
	/** Per arena the pending countdown, end of the peace period or restart, which a stop cancels. */
	public int[] gameTask = new int[ARENAS];

	@Override
	public void onEnable() {
		new File("plugins/TIMC/messages").mkdirs();
		new File("plugins/TIMC/players").mkdirs();
		saveDefaultConfig();
		reloadConfig();
		language = getConfig().getString("config.language");
		maxPlayers = getConfig().getInt("config.maxPlayers");
		players = new Player[ARENAS][maxPlayers];
		playersAmount = new int[ARENAS];
		messages msgs = new messages(this);
		msgs.loadMessagesDE();
		msgs.loadMessagesEN();
		pc = new PlayerConfig(this);
		pc.loadPlayers();

		if (!new Verification(this).verificate(getConfig().getString("config.verification.PIN"))) {
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		shop = new Traitorshop(this);
		getServer().getPluginManager().registerEvents(new TIMC_Listener(this), this);
		getServer().getPluginManager().registerEvents(shop, this);
		getServer().getPluginManager().registerEvents(new CreeperArrow(this), this);
		getServer().getPluginManager().registerEvents(new PressureExplosion(this), this);
		getCommand("timc").setExecutor(new TIMC_Commands(this));
		getCommand("traitor").setExecutor(new TRAITOR_Command(this));
		getCommand("traitorshop").setExecutor(new SHOP_Command(this));
		update = checkUpdate();
	}

	/**
	 * A reload or shutdown ends every arena's game as /timc stop does. It reads config.yml first, so the stop
	 * saves the file with the edits made to it by hand.
	 */
	@Override
	public void onDisable() {
		reloadConfig();
		for (int arena = 0; arena < ARENAS; arena++) {
			if (playersAmount[arena] > 0 || gameStarted.contains(arena + "")) {
				stopGame(arena);
			}
		}
	}

	/**
	 * True when version.txt at the update URL names another version than this one; any failure
	 * means no update. Not private: the tests call it behind the licence check.
	 */
	boolean checkUpdate() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new URL(getConfig().getString("config.update.url") + "version.txt").openStream()))) {
			String newest = in.readLine();
			return newest != null && !newest.trim().equals(getDescription().getVersion());
		} catch (IOException e) {
			return false;
		}
	}

	private String text(String key) {
		return ChatColor.DARK_RED + prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage(key));
	}

	/**
	 * A spawn of the arena (lobby, game or back); the yaw is stored under pitch and the pitch
	 * under yaw, as TIMC_Commands writes them.
	 */
	private Location getSpawn(int arena, String kind) {
		String path = "Arenen." + arena + ".spawn." + kind + ".";
		return new Location(Bukkit.getWorld(getConfig().getString(path + "world")), getConfig().getInt(path + "posX"),
				getConfig().getInt(path + "posY"), getConfig().getInt(path + "posZ"), getConfig().getInt(path + "pitch"),
				getConfig().getInt(path + "yaw"));
	}

	private boolean isInArena(Player p) {
		return p != null && (playersIngame.contains(p) || playersIngameDead.contains(p));
	}

	public int getArena(Player p) {
		for (int arena = 0; arena < ARENAS; arena++) {
			if (getPlayerNumber(p, arena) >= 0) {
				return arena;
			}
		}
		return 0;
	}

	public int getPlayerNumber(Player p, int arena) {
		for (int i = 0; i < maxPlayers; i++) {
			if (players[arena][i] == p) {
				return i;
			}
		}
		return -1;
	}

	public String getStatus(int arena) {
		if (!getConfig().getBoolean("Arenen." + arena + ".enable")) {
			return ChatColor.RED + "[NotJoinable]";
		} else if (gameStarted.contains(arena + "")) {
			return ChatColor.DARK_GREEN + "[InGame]";
		} else if (playersAmount[arena] >= maxPlayers) {
			return ChatColor.DARK_RED + "[FULL]";
		}
		return ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "[JOIN]";
	}

	/**
	 * Writes the status and the player count on the arena's lobby sign.
	 */
	public void updateSign(int arena, String status) {
		String path = "Arenen." + arena + ".sign.";
		if (!getConfig().contains(path + "world")) {
			return;
		}
		BlockState state = Bukkit.getWorld(getConfig().getString(path + "world")).getBlockAt(getConfig().getInt(path + "posX"),
				getConfig().getInt(path + "posY"), getConfig().getInt(path + "posZ")).getState();
		if (state instanceof Sign) {
			Sign sign = (Sign) state;
			sign.setLine(2, status);
			sign.setLine(3, playersAmount[arena] + "/" + maxPlayers);
			sign.update();
		}
	}

	public void sendArenaMessage(String message, int arena) {
		for (Player p : players[arena]) {
			if (isInArena(p)) {
				p.sendMessage(message);
			}
		}
	}

	/**
	 * Puts the player into a free slot of the arena on line 1 of the sign, keeps his state for
	 * the way back and sends him to the lobby spawn.
	 */
	public void playerJoinArena(Player p, String[] signLines) {
		int arena = Integer.parseInt(signLines[1]);
		for (int i = 0; i < maxPlayers; i++) {
			if (!isInArena(players[arena][i])) {
				players[arena][i] = p;
				break;
			}
		}
		playersAmount[arena]++;
		playersIngame.add(p);
		p.saveData();
		p.getInventory().clear();
		p.teleport(getSpawn(arena, "lobby"));
		sendArenaMessage(text("Arena.Join").replaceAll("%player", p.getName()).replaceAll("%plAmount", playersAmount[arena] + "")
				.replaceAll("%maxPl", maxPlayers + ""), arena);
	}

	private void sendBack(int arena, Player p) {
		p.teleport(getSpawn(arena, "back"));
		p.loadData();
	}

	/**
	 * A living player leaves the count and his role. Before the game he leaves the arena at once;
	 * in a running game the win is checked.
	 */
	public void playerRemove(int arena, Player p) {
		if (playersIngame.contains(p)) {
			playersAmount[arena]--;
		}
		traitors.remove(p.getName());
		detectives.remove(p.getName());
		innocents.remove(p.getName());
		if (!gameStarted.contains(arena + "")) {
			playersIngame.remove(p);
			sendBack(arena, p);
		} else {
			checkWin(arena);
		}
		updateSign(arena, getStatus(arena));
	}

	/**
	 * Sends everyone to the game spawn and starts the 30 seconds of peace, after which the roles
	 * are given.
	 */
	public void startGame(final int arena) {
		if (!gameStarted.contains(arena + "")) {
			return;
		}
		getServer().getScheduler().cancelTask(gameTask[arena]);
		peacePeriod.add(arena + "");
		for (Player p : players[arena]) {
			if (isInArena(p)) {
				p.teleport(getSpawn(arena, "game"));
			}
		}
		sendArenaMessage(text("Arena.Start30"), arena);
		updateSign(arena, getStatus(arena));
		gameTask[arena] = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				endPeacePeriod(arena);
			}
		}, 600L);
	}

	/**
	 * A quarter of the players (at least one) become traitors, those who used a traitor pass
	 * first; the next is the detective, the others are innocents. A pass user who is no traitor
	 * gets his pass back.
	 */
	private void endPeacePeriod(int arena) {
		if (!peacePeriod.remove(arena + "")) {
			return;
		}
		List<Player> passUsers = new ArrayList<Player>();
		List<Player> others = new ArrayList<Player>();
		for (Player p : players[arena]) {
			if (p != null && playersIngame.contains(p) && getServer().getPlayer(p.getName()) == p) {
				(playersUsedTP.contains(p) ? passUsers : others).add(p);
			}
		}
		Collections.shuffle(passUsers, generator);
		Collections.shuffle(others, generator);
		passUsers.addAll(others);
		int traitorAmount = Math.max(1, passUsers.size() / 4);
		for (int i = 0; i < passUsers.size(); i++) {
			Player p = passUsers.get(i);
			if (i < traitorAmount) {
				traitors.put(p.getName(), arena);
				p.sendMessage(text("Arena.YouTraitor"));
				p.sendMessage(text("Arena.YouTraitor2"));
			} else if (i == traitorAmount) {
				detectives.put(p.getName(), arena);
				p.sendMessage(text("Arena.YouDetective"));
				ItemStack stick = new ItemStack(Material.STICK);
				ItemMeta im = stick.getItemMeta();
				im.setDisplayName(ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.Detectivstick")));
				stick.setItemMeta(im);
				p.getInventory().addItem(stick);
				sendArenaMessage(text("Arena.DetectiveAll").replaceAll("%player", p.getName()), arena);
			} else {
				innocents.put(p.getName(), arena);
				p.sendMessage(text("Arena.YouInnocent"));
				p.sendMessage(text("Arena.YouInnocent2"));
			}
			if (i >= traitorAmount && playersUsedTP.contains(p)) {
				PlayerConfig.addTraitorPass(p, 1);
				p.sendMessage(text("Errors.UsedTraitorPassButNoTraitor"));
			}
			playersUsedTP.remove(p);
		}
		for (Player p : passUsers) {
			TagAPI.refreshPlayer(p);
		}
		sendArenaMessage(text("Arena.EndPeacePeriod"), arena);
	}

	/**
	 * Once the roles are given: no traitor left means the innocents win, only traitors left
	 * means the traitors win. The roles end with the win and the arena restarts 20 seconds later.
	 */
	private void checkWin(final int arena) {
		int traitorsLeft = Collections.frequency(traitors.values(), arena);
		int othersLeft = Collections.frequency(detectives.values(), arena) + Collections.frequency(innocents.values(), arena);
		if (traitorsLeft + othersLeft == 0 || (traitorsLeft > 0 && othersLeft > 0)) {
			return;
		}
		sendArenaMessage(text(traitorsLeft == 0 ? "Arena.WinnerInnocents" : "Arena.WinnerTraitors"), arena);
		sendArenaMessage(text("Arena.Restart"), arena);
		traitors.values().removeAll(Collections.singleton(arena));
		detectives.values().removeAll(Collections.singleton(arena));
		innocents.values().removeAll(Collections.singleton(arena));
		gameTask[arena] = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				sendArenaMessage(text("Arena.RestartNow"), arena);
				stopGame(arena);
			}
		}, 400L);
	}

	/**
	 * Sends everyone back with his state, clears the arena and puts its looted chests back.
	 */
	public void stopGame(int arena) {
		for (int i = 0; i < maxPlayers; i++) {
			Player p = players[arena][i];
			if (isInArena(p)) {
				for (Player online : getServer().getOnlinePlayers()) {
					online.showPlayer(p);
				}
				sendBack(arena, p);
				playersIngame.remove(p);
				playersIngameDead.remove(p);
				playersUsedTP.remove(p);
				traitors.remove(p.getName());
				detectives.remove(p.getName());
				innocents.remove(p.getName());
			}
			players[arena][i] = null;
		}
		playersAmount[arena] = 0;
		gameStarted.remove(arena + "");
		peacePeriod.remove(arena + "");
		getServer().getScheduler().cancelTask(gameTask[arena]);
		for (Player online : getServer().getOnlinePlayers()) {
			TagAPI.refreshPlayer(online);
		}
		restoreBlocks(arena, "kisten", Material.CHEST);
		restoreBlocks(arena, "enderkisten", Material.ENDER_CHEST);
		saveConfig();
		updateSign(arena, getStatus(arena));
	}

	/**
	 * Puts back the blocks that TIMC_Listener saved under Arenen.arena.kind and forgets them.
	 */
	private void restoreBlocks(int arena, String kind, Material type) {
		String path = "Arenen." + arena + "." + kind;
		for (int i = 0; i < getConfig().getInt(path + ".anzahl"); i++) {
			Bukkit.getWorld(getConfig().getString(path + "." + i + ".world")).getBlockAt(getConfig().getInt(path + "." + i + ".posX"),
					getConfig().getInt(path + "." + i + ".posY"), getConfig().getInt(path + "." + i + ".posZ")).setType(type);
		}
		getConfig().set(path, null);
	}
}
