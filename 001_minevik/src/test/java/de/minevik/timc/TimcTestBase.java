package de.minevik.timc;

import de.minevik.timc.traitorshop_items.CreeperArrow;
import de.minevik.timc.traitorshop_items.PressureExplosion;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server with TIMC, whose licence check refuses and disables it. Behind the
 * check each test builds and registers the parts as onEnable would after it.
 */
abstract class TimcTestBase {
	Server server;
	World world;
	TIMC plugin;
	Player admin;

	@BeforeEach
	void startServer() throws Exception {
		delete(new File("plugins"));
		server = new Server();
		world = server.getWorld("world");
		plugin = (TIMC) server.getPluginManager().loadPlugin(TIMC.class.getClassLoader());
		server.getPluginManager().enablePlugin(plugin);
		plugin.shop = new Traitorshop(plugin);
		for (Listener l : new Listener[] { new TIMC_Listener(plugin), plugin.shop, new CreeperArrow(plugin), new PressureExplosion(plugin) }) {
			server.getPluginManager().registerEvents(l, plugin);
		}
		plugin.getCommand("timc").setExecutor(new TIMC_Commands(plugin));
		plugin.getCommand("traitor").setExecutor(new TRAITOR_Command(plugin));
		plugin.getCommand("traitorshop").setExecutor(new SHOP_Command(plugin));
		admin = server.join("Admin");
		admin.setOp(true);
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	<T extends Event> T call(T event) {
		server.getPluginManager().callEvent(event);
		return event;
	}

	PlayerInteractEvent click(Player p, Block block) {
		return call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block));
	}

	void tick(int ticks) {
		server.getScheduler().tick(ticks);
	}

	/** The message text of a key, colours translated. */
	static String msg(String key) {
		return ChatColor.translateAlternateColorCodes('&', messages.getMessage(key));
	}

	static boolean got(Player p, String text) {
		for (String m : p.getReceived()) {
			if (m.contains(text)) {
				return true;
			}
		}
		return false;
	}

	static String line(Block sign, int index) {
		return ((Sign) sign.getState()).getLine(index);
	}

	/** Arena 1 with its lobby (10), game (20) and back (30) spawns, enabled, and its sign at (0, 64, 5). */
	Block arena() {
		for (String kind : new String[] { "lobby", "game", "back" }) {
			int at = kind.equals("lobby") ? 10 : kind.equals("game") ? 20 : 30;
			admin.teleport(new Location(world, at, 64, at));
			admin.chat("/timc set" + kind + "spawn 1");
		}
		Block sign = world.getBlockAt(0, 64, 5);
		sign.setType(Material.SIGN_POST);
		server.editSign(admin, sign, "[TIMC]", "1", "", "");
		admin.chat("/timc enable 1");
		return sign;
	}

	/** A new player who joins arena 1 by its sign. */
	Player joined(String name, Block sign) {
		Player p = server.join(name);
		click(p, sign);
		return p;
	}

	/** Starts arena 1 and runs its countdown (5 s) and peace period (30 s). */
	void play() {
		admin.chat("/timc start 1");
		tick(101 + 600);
	}
}
