/*
 * Drives the /timc command through chat and the console and checks the outcome by the messages
 * each player received, the plugin's config and its state: help, info, reload, update, the spawn
 * and arena commands, tpadd and settester. Each test starts from the fresh server that
 * TimcTestBase.startServer builds, so an arena exists only after arena() sets its three spawns.
 * Game time moves only through tick, which advances the scheduler by the given number of ticks.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandsTest extends TimcTestBase {

	@Test
	void timcHelpsInformsReloadsAndRefusesWithoutPermissionOrPlayer() throws Exception {
		// The three calls below must give exactly three messages that contain this prefix, and at
		// least one NeedArguments error.
		String help = "timc help: ";
		admin.chat("/timc");
		admin.chat("/timc help");
		admin.chat("/timc nonsense");
		assertTrue(got(admin, msg("Errors.NeedArguments")));
		assertEquals(3, n(admin, help));
		admin.chat("/timc info");
		assertTrue(got(admin, "version: Beta 1.0") && got(admin, "website: "));
		Path config = Paths.get("plugins/TIMC/config.yml");
		// The language is switched in the file on disk, not in plugin.getConfig(), so the assert
		// on TIMC.language shows that reload reads config.yml again.
		Files.writeString(config, Files.readString(config).replace("de_DE", "en_EN"));
		admin.chat("/timc reload");
		assertTrue(got(admin, "Plugin reloaded!") && plugin.isEnabled());
		assertEquals("en_EN", TIMC.language);
		Player bob = server.join("Bob");
		// Every subcommand, even with valid arguments, must refuse Bob with exactly one
		// NoPermission message; clearing his received list after each one keeps the count per
		// command.
		for (String word : new String[] { "reload", "update", "info", "hub", "setlobbyspawn 1", "setgamespawn 1",
				"setbackspawn 1", "enable 1", "disable 1", "start 1", "stop 1", "tpadd Bob 1", "settester wall 1" }) {
			bob.chat("/timc " + word);
			assertEquals(1, n(bob, msg("Errors.NoPermission")), word);
			bob.getReceived().clear();
		}
		// Granting only timc.start lets start succeed for Bob, so the permission is checked per
		// subcommand; no spawns were set in this test.
		bob.addAttachment(plugin, "timc.start", true);
		bob.chat("/timc start 1");
		assertTrue(got(bob, msg("Arena.Started")));
		List<String> said = new ArrayList<String>();
		// Holds every permission and records what it is sent. Because it is no Player, each of the
		// four commands must answer OnlyForPlayers.
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				said.add(message);
			}

			public boolean hasPermission(String name) {
				return true;
			}

			public String getName() {
				return "CONSOLE";
			}
		};
		for (String command : new String[] { "timc info", "traitor", "t hi", "traitorshop" }) {
			server.dispatchCommand(console, command);
		}
		// endsWith allows each reply to carry a prefix before the message text.
		assertEquals(4, said.stream().filter(m -> m.endsWith(msg("Errors.OnlyForPlayers"))).count());
	}

	@Test
	void staffHearOfANewerVersionAndUpdateSavesItsJar() throws Exception {
		// Port 0 lets the system pick a free port. Any path ending in /version.txt gets Beta 2.0,
		// and every other path gets the bytes "the jar".
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", x -> {
			byte[] body = (x.getRequestURI().getPath().endsWith("/version.txt") ? "Beta 2.0" : "the jar").getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			// The URL is saved before the reload so that the plugin reads it when it is enabled
			// again.
			plugin.getConfig().set("config.update.url", "http://localhost:" + http.getAddress().getPort() + "/");
			plugin.saveConfig();
			admin.chat("/timc reload");
			// Staff is made op before joining and must get both version notices; Bob, who is not
			// op, must not get NewVersion.
			server.op("Staff");
			Player staff = server.join("Staff");
			assertTrue(got(staff, msg("Errors.NewVersion")) && got(staff, msg("Errors.UpdateNote")));
			assertFalse(got(server.join("Bob"), msg("Errors.NewVersion")));
			// update must write the body fetched from the server as TIMC.jar in the server's
			// update folder.
			admin.chat("/timc update");
			assertEquals("the jar", Files.readString(new File(server.getUpdateFolderFile(), "TIMC.jar").toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	void spawnsStartCountsDownStopAndDisableStopTheGame() {
		// Lobby, game and back spawns at at(10), at(20) and at(30).
		arena();
		Player a = server.join("A");
		admin.chat("/timc enable 1");
		assertTrue(plugin.getConfig().getBoolean("Arenen.1.enable"));
		// An arena id that is not a number gives IllegalInteger instead of a start.
		admin.chat("/timc start x");
		assertTrue(got(admin, msg("Errors.IllegalInteger")));
		admin.chat("/timc start 1");
		assertTrue(got(admin, msg("Arena.Started")));
		// After 100 ticks the countdown messages for 5 down to 1 have all arrived while A still
		// stands at the lobby spawn. The 101st tick ends the countdown with CountdownNow and
		// Start30 and moves A to the game spawn.
		tick(100);
		for (int s = 1; s <= 5; s++) {
			assertTrue(got(a, msg("Arena.Countdown").replace("%seconds", s + "")));
		}
		// A second start during the countdown is refused with RunningGame.
		admin.chat("/timc start 1");
		assertTrue(got(admin, msg("Errors.RunningGame")));
		assertEquals(at(10), a.getLocation());
		tick(1);
		assertTrue(got(a, msg("Arena.CountdownNow")) && got(a, msg("Arena.Start30")));
		assertEquals(at(20), a.getLocation());
		// stop sends the players to the back spawn.
		admin.chat("/timc stop 1");
		assertTrue(got(admin, msg("Arena.Stopped")));
		assertEquals(at(30), a.getLocation());
		// A rejoins so that A is in the arena for a second game.
		server.quit(a);
		a = server.join("A");
		admin.chat("/timc start 1");
		tick(101);
		// A disable during a running game must clear the enable flag, tell the players, send them
		// back and empty gameStarted and playersIngame.
		admin.chat("/timc disable 1");
		assertFalse(plugin.getConfig().getBoolean("Arenen.1.enable"));
		assertTrue(got(a, "Die Arena wurde gesperrt."));
		assertEquals(at(30), a.getLocation());
		assertTrue(plugin.gameStarted.isEmpty() && plugin.playersIngame.isEmpty());
	}

	@Test
	void aStopLeavesNoPendingCountdownRestartOrPeaceEnd() {
		// A is the traitor here, and the kill happens in a running game before the stop.
		Player[] ps = game("A", "B");
		ps[1].damage(20, ps[0]);
		admin.chat("/timc stop 1");
		// Each round starts, runs 400 ticks and stops. Each round must still be in the peace
		// period with no traitors, which fails if a task from an earlier game ended the peace
		// period or handed out roles.
		for (int round = 0; round < 2; round++) {
			server.quit(ps[0]);
			server.quit(ps[1]);
			ps = new Player[] { server.join("A"), server.join("B") };
			admin.chat("/timc start 1");
			tick(400);
			assertTrue(plugin.peacePeriod.contains("1") && plugin.traitors.isEmpty(), "round " + round);
			admin.chat("/timc stop 1");
		}
		// The game is stopped at tick 41, mid-countdown, and started again; the rejoined A must
		// get Start30 exactly once.
		admin.chat("/timc start 1");
		tick(41);
		admin.chat("/timc stop 1");
		server.quit(ps[0]);
		Player a = server.join("A");
		admin.chat("/timc start 1");
		tick(101);
		assertEquals(1, n(a, msg("Arena.Start30")));
	}

	@Test
	void tpaddAddsPassesInTheDatabase() throws Exception {
		arena();
		server.join("Bob");
		// 2 plus 3 passes give 5 in the traitorpass column.
		admin.chat("/timc tpadd Bob 2");
		admin.chat("/timc tpadd Bob 3");
		assertEquals(5, db("traitorpass", "Bob"));
		assertTrue(got(admin, "Dem Spieler 'Bob' wurden '3' Traitorp"));
		// An amount that is not a number is refused and leaves the count at 5.
		admin.chat("/timc tpadd Bob x");
		assertTrue(got(admin, " Schonmal x Traitorp"));
		assertEquals(5, db("traitorpass", "Bob"));
	}

	@Test
	void settesterSavesTheWallTheLampsAndTheButton() {
		// tester() clicks the wall corners (0,64,3) and (2,66,3), the lamps at (0,67,0) and
		// (2,67,0), and the button at (1,64,1).
		tester();
		// Worked from those clicks: wall.1.posZ is 3, wall.2.posY is 66, the lamp X values are 0
		// and 2 with Y 67, and button.posX is 1.
		String[] keys = { "wall.1.posZ", "wall.2.posY", "lamp.1.posX", "lamp.2.posX", "lamp.2.posY", "button.posX" };
		int[] values = { 3, 66, 0, 2, 67, 1 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], plugin.getConfig().getInt("Arenen.1." + keys[i]), keys[i]);
		}
		assertEquals(org.bukkit.Material.REDSTONE_LAMP_OFF, world.getBlockAt(0, 67, 0).getType());
		assertEquals(org.bukkit.Material.REDSTONE_LAMP_OFF, world.getBlockAt(2, 67, 0).getType());
		// Five confirmations are expected, one for each of the five clicks in tester().
		assertEquals(5, n(admin, " of arena 1 successfully!"));
		// After the button is saved, no one is left in build mode.
		assertTrue(plugin.playersBuildTester.isEmpty());
	}
}
