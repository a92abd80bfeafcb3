package de.minevik.timc;

import java.io.File;
import java.sql.*;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;

/**
 * A fresh plugins folder, an empty timc_players table (dropped, so the start creates it) and a
 * new stand-in server that loads and enables TIMC; Admin, an op, is online outside the arena.
 */
abstract class TimcTestBase {
	Server server;
	World world;
	TIMC plugin;
	Player admin;

	@BeforeEach
	void startServer() throws Exception {
		delete(new File("plugins"));
		sql("DROP TABLE IF EXISTS timc_players");
		boot();
	}

	void boot() throws Exception {
		server = new Server();
		world = server.getWorld("world");
		plugin = (TIMC) server.getPluginManager().loadPlugin(TIMC.class.getClassLoader());
		server.getPluginManager().enablePlugin(plugin);
		server.op("Admin");
		admin = server.join("Admin");
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Runs the statement with its values; a query gives its first int, or -1 without a row. */
	static int sql(String statement, Object... values) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/timc", "timc", "timc");
				PreparedStatement s = c.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				s.setObject(i + 1, values[i]);
			}
			ResultSet r = s.execute() ? s.getResultSet() : null;
			return r != null && r.next() ? r.getInt(1) : -1;
		}
	}

	/** A column of the player's row. */
	static int db(String column, String name) throws SQLException {
		return sql("SELECT " + column + " FROM timc_players WHERE playername = ?", name);
	}

	<T extends Event> T call(T event) {
		server.getPluginManager().callEvent(event);
		return event;
	}

	PlayerInteractEvent click(Player p, Block block) {
		return call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block));
	}

	Block block(int x, int y, int z, Material type) {
		world.getBlockAt(x, y, z).setType(type);
		return world.getBlockAt(x, y, z);
	}

	void tick(int ticks) {
		server.getScheduler().tick(ticks);
	}

	static String msg(String key) {
		return ChatColor.translateAlternateColorCodes('&', messages.getMessage(key));
	}

	static long n(Player p, String text) {
		return p.getReceived().stream().filter(m -> m.contains(text)).count();
	}

	static boolean got(Player p, String text) {
		return n(p, text) > 0;
	}

	/** The spawns are at(10) lobby, at(20) game and at(30) back. */
	Location at(int n) {
		return new Location(world, n, 64, n, n, n / 2);
	}

	void arena() {
		String[] kinds = { "lobby", "game", "back" };
		for (int i = 0; i < 3; i++) {
			admin.teleport(at(10 * i + 10));
			admin.chat("/timc set" + kinds[i] + "spawn 1");
		}
	}

	/**
	 * The players join the arena and the game runs up to its roles; the first one used a pass
	 * in the peace period and is the traitor.
	 */
	Player[] game(String... names) {
		Player[] ps = lobby(names);
		admin.chat("/timc start 1");
		tick(101);
		ps[0].chat("/traitor");
		tick(600);
		return ps;
	}

	/** The players join the arena; the first has a pass. */
	Player[] lobby(String... names) {
		arena();
		Player[] ps = new Player[names.length];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = server.join(names[i]);
		}
		admin.chat("/timc tpadd " + names[0] + " 1");
		return ps;
	}

	/** The tester: glass wall (0..2, 64..66, 3), lamps (0, 67, 0) and (2, 67, 0), button (1, 64, 1). */
	void tester() {
		admin.chat("/timc settester wall 1");
		click(admin, world.getBlockAt(0, 64, 3));
		click(admin, world.getBlockAt(2, 66, 3));
		admin.chat("/timc settester lamps 1");
		click(admin, world.getBlockAt(0, 67, 0));
		click(admin, world.getBlockAt(2, 67, 0));
		admin.chat("/timc settester button 1");
		admin.setItemInHand(null);
		click(admin, block(1, 64, 1, Material.STONE_BUTTON));
	}
}
