/*
 * Checks start-up, joins, logins and the server list against a fresh server and the MySQL table.
 * The first start must create an empty timc_players and give all four commands an executor, and a
 * second start keeps the rows. Logins close while a game runs, and a reload without a reachable
 * database still lets a player join.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.server.ServerListPingEvent;
import org.junit.jupiter.api.Test;

class ServerTest extends TimcTestBase {

	@Test
	void startCreatesTheTableAndLiveHandlersAndASecondStartKeepsTheRows() throws Exception {
		// The base dropped the table before the start, so a count of 0 shows that the start
		// created it again.
		assertEquals(0, sql("SELECT COUNT(*) FROM timc_players"));
		for (String c : new String[] { "timc", "traitor", "t", "traitorshop" }) {
			assertNotNull(plugin.getCommand(c).getExecutor(), c);
		}
		arena();
		server.join("Bob");
		// boot() enables a new plugin without dropping the table, so Bob's karma of 200 must still
		// be there.
		boot();
		assertEquals(200, db("karma", "Bob"));
	}

	@Test
	void joinPutsThePlayerIntoTheLobbyWithHisKarma() throws Exception {
		// Without spawns, Carl gets no row (-1) and no place in the arena.
		server.join("Carl");
		assertTrue(plugin.playersIngame.isEmpty());
		assertEquals(-1, db("karma", "Carl"));
		arena();
		Player bob = server.join("Bob");
		// Once spawns are set, Bob gets 200 karma as his level, the lobby spawn and no join
		// message shown to Admin.
		assertEquals(200, db("karma", "Bob"));
		assertEquals(200, bob.getLevel());
		assertEquals(at(10), bob.getLocation());
		assertTrue(plugin.playersIngame.contains(bob));
		assertFalse(got(admin, "Bob joined"));
		// Karma written straight to the table shows as Bob's level after he rejoins.
		sql("UPDATE timc_players SET karma = ? WHERE playername = ?", 50, "Bob");
		server.quit(bob);
		assertEquals(50, server.join("Bob").getLevel());
	}

	@Test
	void loginsAreRefusedWhileTheGameRunsAndTheListShowsTheState() {
		String join = ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "[JOIN]";
		assertEquals(join, call(new ServerListPingEvent("")).getMotd());
		// 23 players plus Admin fill the server to [FULL]. After the start a login gives null and
		// the list shows [InGame].
		for (int i = 1; i < 24; i++) {
			server.join("P" + i);
		}
		assertEquals(ChatColor.DARK_RED + "[FULL]", call(new ServerListPingEvent("")).getMotd());
		admin.chat("/timc start 1");
		assertNull(server.join("Late"));
		assertEquals(ChatColor.DARK_GREEN + "[InGame]", call(new ServerListPingEvent("")).getMotd());
	}

	@Test
	void aFullArenaTakesNoMoreAReloadSendsItsPlayersBackKeepsTheEditedConfigAndWithoutTheDatabaseOneStillJoins()
			throws Exception {
		arena();
		// Of 25 joins, the arena takes 24 and tells P24 Full.
		for (int i = 0; i < 25; i++) {
			server.join("P" + i);
		}
		assertEquals(24, plugin.playersIngame.size());
		assertTrue(got(server.getPlayer("P24"), msg("Errors.Full")));
		server.quit(server.getPlayer("P0"));
		// Port 1 leaves the database unreachable on reload. The players are sent to the back
		// spawn, Bob still joins with 200, the English messages apply and the edited file keeps
		// en_EN.
		plugin.getConfig().set("config.mysql.port", 1);
		plugin.saveConfig();
		Path config = Paths.get("plugins/TIMC/config.yml");
		Files.writeString(config, Files.readString(config).replace("de_DE", "en_EN"));
		admin.chat("/timc reload");
		assertEquals(at(30), server.getPlayer("P1").getLocation());
		assertEquals(200, server.join("Bob").getLevel());
		assertEquals(1, plugin.playersIngame.size());
		server.getPlayer("P1").chat("/timc reload");
		assertTrue(got(server.getPlayer("P1"), "You don't have permission"));
		assertTrue(Files.readString(config).contains("en_EN"));
	}
}
