package de.minevik.timc;

import de.minevik.timc.traitorshop_items.CreeperArrow;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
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
 * The plugin's start and the game of this server's one arena (id 1), which players enter by
 * joining the server. A player stays in his slot of players until /timc hub or stopGame frees it,
 * so getArena and getPlayerNumber still find him after playerRemove; a slot whose player is
 * neither in playersIngame nor in playersIngameDead counts as free.
 */
public class TIMC extends JavaPlugin {

	private static final int ARENA = 1;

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
	/** Player name to "kind:arena" while he builds the traitor tester. */
	public HashMap<String, String> playersBuildTester = new HashMap<String, String>();
	public boolean update = false;
	public PlayerConfig pc;
	public Traitorshop shop;
	public MySQL db;

	private Random generator = new Random();
	/** The pending countdown, end of the peace period or restart, which a stop cancels. */
	public int gameTask;

	@Override
	public void onEnable() {
		new File("plugins/TIMC/messages").mkdirs();
		saveDefaultConfig();
		reloadConfig();
		language = getConfig().getString("config.language");
		maxPlayers = getConfig().getInt("config.maxPlayers");
		players = new Player[ARENA + 1][maxPlayers];
		playersAmount = new int[ARENA + 1];
		messages msgs = new messages(this);
		msgs.loadMessagesDE();
		msgs.loadMessagesEN();

		db = new MySQL(getConfig().getString("config.mysql.host"), getConfig().getInt("config.mysql.port"),
				getConfig().getString("config.mysql.database"), getConfig().getString("config.mysql.user"),
				getConfig().getString("config.mysql.password"));
		try {
			db.connect();
			db.doQuery("CREATE TABLE IF NOT EXISTS timc_players (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
					+ "playername VARCHAR(16) NOT NULL, karma INT NOT NULL, traitorpass INT NOT NULL, kills INT NOT NULL, deaths INT NOT NULL)");
			db.close();
		} catch (SQLException e) {
			System.out.println(prefix_c + " MySQL: " + e.getMessage());
		}
		pc = new PlayerConfig(this);
		PlayerConfig.loadPlayers();

		shop = new Traitorshop(this);
		getServer().getPluginManager().registerEvents(new TIMC_Listener(this), this);
		getServer().getPluginManager().registerEvents(shop, this);
		getServer().getPluginManager().registerEvents(new CreeperArrow(this), this);
		TRAITOR_Command traitorCommand = new TRAITOR_Command(this);
		getCommand("timc").setExecutor(new TIMC_Commands(this));
		getCommand("traitor").setExecutor(traitorCommand);
		getCommand("t").setExecutor(traitorCommand);
		getCommand("traitorshop").setExecutor(new SHOP_Command(this));
		update = checkUpdate();
	}

	/**
	 * A reload or shutdown ends the arena's game as /timc stop does. It reads config.yml first, so the stop
	 * saves the file with the edits made to it by hand.
	 */
	@Override
	public void onDisable() {
		reloadConfig();
		if (playersAmount[ARENA] > 0 || gameStarted.contains(ARENA + "")) {
			stopGame();
		}
	}

	/**
	 * True when version.txt at the update URL names another version than this one; any failure
	 * means no update.
	 */
	private boolean checkUpdate() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new URL(getConfig().getString("config.update.url") + "version.txt").openStream()))) {
			String newest = in.readLine();
			return newest != null && !newest.trim().equals(getDescription().getVersion());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies TIMC.jar from the update URL into the server's update folder, from where the server
	 * loads it at its next start.
	 */
	public void updatePlugin() {
		File jar = new File(getServer().getUpdateFolderFile(), "TIMC.jar");
		try (InputStream in = new URL(getConfig().getString("config.update.url") + "TIMC.jar").openStream()) {
			jar.getParentFile().mkdirs();
			Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println(prefix_c + " The new version was saved to " + jar + " and loads at the next start.");
		} catch (IOException e) {
			System.out.println(prefix_c + " The update failed: " + e.getMessage());
		}
	}

	private String text(String key) {
		return ChatColor.DARK_RED + prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage(key));
	}

	/**
	 * A spawn of the arena (lobby, game or back); the yaw is stored under pitch and the pitch
	 * under yaw, as TIMC_Commands writes them.
	 */
	private Location getSpawn(String kind) {
		String path = "Arenen." + ARENA + ".spawn." + kind + ".";
		return new Location(Bukkit.getWorld(getConfig().getString(path + "world")), getConfig().getInt(path + "posX"),
				getConfig().getInt(path + "posY"), getConfig().getInt(path + "posZ"), getConfig().getInt(path + "pitch"),
				getConfig().getInt(path + "yaw"));
	}

	private boolean isInArena(Player p) {
		return p != null && (playersIngame.contains(p) || playersIngameDead.contains(p));
	}

	public int getArena(Player p) {
		return getPlayerNumber(p, ARENA) >= 0 ? ARENA : 0;
	}

	public int getPlayerNumber(Player p, int arena) {
		for (int i = 0; i < maxPlayers; i++) {
			if (players[arena][i] == p) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the status and the text on the arena's sign, where one is configured.
	 */
	public void updateSign(int arena, String status, String text) {
		String path = "Arenen." + arena + ".sign.";
		if (!getConfig().contains(path + "world")) {
			return;
		}
		BlockState state = Bukkit.getWorld(getConfig().getString(path + "world")).getBlockAt(getConfig().getInt(path + "posX"),
				getConfig().getInt(path + "posY"), getConfig().getInt(path + "posZ")).getState();
		if (state instanceof Sign) {
			Sign sign = (Sign) state;
			sign.setLine(2, status);
			sign.setLine(3, text);
			sign.update();
		}
	}

	public void sendArenaMessage(String message) {
		for (Player p : players[ARENA]) {
			if (isInArena(p)) {
				p.sendMessage(message);
			}
		}
	}

	/**
	 * Puts the player into a free slot, keeps his state for the way back, shows his karma as his
	 * level and sends him to the lobby spawn. Without a free slot he is told that the game is full.
	 */
	public void playerJoinArena(Player p, int karma) {
		for (int i = 0; i <= maxPlayers; i++) {
			if (i == maxPlayers) {
				p.sendMessage(text("Errors.Full"));
				return;
			}
			if (!isInArena(players[ARENA][i])) {
				players[ARENA][i] = p;
				break;
			}
		}
		playersAmount[ARENA]++;
		playersIngame.add(p);
		p.saveData();
		p.getInventory().clear();
		p.setLevel(karma);
		p.teleport(getSpawn("lobby"));
		sendArenaMessage(text("Arena.Join").replaceAll("%player", p.getName()).replaceAll("%plAmount", playersAmount[ARENA] + "")
				.replaceAll("%maxPl", maxPlayers + ""));
	}

	private void sendBack(Player p) {
		p.teleport(getSpawn("back"));
		p.loadData();
	}

	/**
	 * A living player leaves the count and his role. Before the game he leaves the arena at once;
	 * in a running game the win is checked.
	 */
	public void playerRemove(Player p) {
		if (playersIngame.contains(p)) {
			playersAmount[ARENA]--;
		}
		traitors.remove(p.getName());
		detectives.remove(p.getName());
		innocents.remove(p.getName());
		if (!gameStarted.contains(ARENA + "")) {
			playersIngame.remove(p);
			sendBack(p);
		} else {
			checkWin();
		}
	}

	/**
	 * Sends everyone to the game spawn and starts the 30 seconds of peace, after which the roles
	 * are given.
	 */
	public void startGame() {
		if (!gameStarted.contains(ARENA + "")) {
			return;
		}
		getServer().getScheduler().cancelTask(gameTask);
		peacePeriod.add(ARENA + "");
		for (Player p : players[ARENA]) {
			if (isInArena(p)) {
				p.teleport(getSpawn("game"));
			}
		}
		sendArenaMessage(text("Arena.Start30"));
		gameTask = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				endPeacePeriod();
			}
		}, 600L);
	}

	/**
	 * A quarter of the players (at least one) become traitors, those who used a traitor pass
	 * first; the next is the detective, the others are innocents. A pass user who is no traitor
	 * gets his pass back.
	 */
	private void endPeacePeriod() {
		if (!peacePeriod.remove(ARENA + "")) {
			return;
		}
		List<Player> passUsers = new ArrayList<Player>();
		List<Player> others = new ArrayList<Player>();
		for (Player p : players[ARENA]) {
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
				traitors.put(p.getName(), ARENA);
				p.sendMessage(text("Arena.YouTraitor"));
				p.sendMessage(text("Arena.YouTraitor2"));
			} else if (i == traitorAmount) {
				detectives.put(p.getName(), ARENA);
				p.sendMessage(text("Arena.YouDetective"));
				ItemStack stick = new ItemStack(Material.STICK);
				ItemMeta im = stick.getItemMeta();
				im.setDisplayName(ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.Detectivstick")));
				stick.setItemMeta(im);
				p.getInventory().addItem(stick);
				sendArenaMessage(text("Arena.DetectiveAll").replaceAll("%player", p.getName()));
			} else {
				innocents.put(p.getName(), ARENA);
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
		sendArenaMessage(text("Arena.EndPeacePeriod"));
	}

	/**
	 * Once the roles are given: no traitor left means the innocents win, only traitors left
	 * means the traitors win. The roles end with the win and the arena restarts 20 seconds later.
	 */
	private void checkWin() {
		int traitorsLeft = traitors.size();
		int othersLeft = detectives.size() + innocents.size();
		if (traitorsLeft + othersLeft == 0 || (traitorsLeft > 0 && othersLeft > 0)) {
			return;
		}
		sendArenaMessage(text(traitorsLeft == 0 ? "Arena.WinnerInnocents" : "Arena.WinnerTraitors"));
		sendArenaMessage(text("Arena.Restart"));
		traitors.clear();
		detectives.clear();
		innocents.clear();
		gameTask = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				sendArenaMessage(text("Arena.RestartNow"));
				stopGame();
			}
		}, 400L);
	}

	/**
	 * Sends everyone back with his state, clears the arena and puts its looted chests back.
	 */
	public void stopGame() {
		for (int i = 0; i < maxPlayers; i++) {
			Player p = players[ARENA][i];
			if (isInArena(p)) {
				for (Player online : getServer().getOnlinePlayers()) {
					online.showPlayer(p);
				}
				sendBack(p);
			}
			players[ARENA][i] = null;
		}
		playersIngame.clear();
		playersIngameDead.clear();
		playersUsedTP.clear();
		traitors.clear();
		detectives.clear();
		innocents.clear();
		playersAmount[ARENA] = 0;
		gameStarted.remove(ARENA + "");
		peacePeriod.remove(ARENA + "");
		getServer().getScheduler().cancelTask(gameTask);
		for (Player online : getServer().getOnlinePlayers()) {
			TagAPI.refreshPlayer(online);
		}
		restoreBlocks("kisten", Material.CHEST);
		restoreBlocks("enderkisten", Material.ENDER_CHEST);
		saveConfig();
	}

	/**
	 * Puts back the blocks that TIMC_Listener saved under Arenen.1.kind and forgets them.
	 */
	private void restoreBlocks(String kind, Material type) {
		String path = "Arenen." + ARENA + "." + kind;
		for (int i = 0; i < getConfig().getInt(path + ".anzahl"); i++) {
			Bukkit.getWorld(getConfig().getString(path + "." + i + ".world")).getBlockAt(getConfig().getInt(path + "." + i + ".posX"),
					getConfig().getInt(path + "." + i + ".posY"), getConfig().getInt(path + "." + i + ".posZ")).setType(type);
		}
		getConfig().set(path, null);
	}
}
