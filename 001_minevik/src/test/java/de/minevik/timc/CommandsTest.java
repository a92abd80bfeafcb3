/*
 * Checks the /timc subcommands and the sign set-up from the outside: help, info and reload,
 * refusals to the console, saving spawns, turning a [TIMC] sign into a lobby sign, and enabling
 * and disabling an arena. Results are read back from chat, sign lines, player positions and
 * config.yml as written to disk.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandsTest extends TimcTestBase {

	@Test
	void timcAloneHelpInfoAndReload() {
		admin.chat("/timc");
		assertTrue(got(admin, msg("Errors.NeedArguments")));
		// Help needs no permission, so Guest sees it too. Info shows the PIN to the admin but not
		// to a sender who holds only timc.reload and timc.info.
		admin.chat("/timc help");
		assertTrue(got(admin, "timc start <arena>: "));
		admin.chat("/timc info");
		assertTrue(got(admin, "version: Alpha 1.7"));
		assertTrue(got(admin, "your PIN: "));
		Player staff = server.join("Staff");
		staff.addAttachment(plugin, "timc.reload", true);
		staff.addAttachment(plugin, "timc.info", true);
		staff.chat("/timc info");
		assertTrue(got(staff, "version: Alpha 1.7"));
		assertFalse(got(staff, "your PIN: "));
		Player guest = server.join("Guest");
		guest.chat("/timc help");
		assertTrue(got(guest, "timc start <arena>: "));
		guest.addAttachment(plugin, "timc.start", true);
		// Starting arena 7 puts it in gameStarted with nobody in it, so the shutdown below stops
		// both that empty arena and arena 1 with Waiting in it.
		guest.chat("/timc start 7");
		assertTrue(got(guest, msg("Arena.Started")));
		Player waiting = joined("Waiting", arena());
		// The licence check keeps the plug-in disabled here, so the shutdown that a reload runs
		// is called as the host calls it.
		plugin.onDisable();
		assertEquals(30, waiting.getLocation().getBlockX());
		// stopGame sent Waiting to the back spawn and freed his slot, so getPlayerNumber no longer
		// finds him.
		assertTrue(plugin.playersIngame.isEmpty() && plugin.getPlayerNumber(waiting, 1) < 0);
		admin.chat("/timc reload");
		assertTrue(got(admin, "Plugin erfolgreich reloadet!"));
		assertFalse(plugin.isEnabled());
	}

	@Test
	void theConsoleIsToldEachCommandIsOnlyForPlayers() {
		List<String> out = new ArrayList<String>();
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				out.add(message);
			}

			public boolean hasPermission(String name) {
				return true;
			}

			public String getName() {
				return "CONSOLE";
			}
		};
		for (String command : new String[] { "timc info", "traitor", "traitorshop" }) {
			server.dispatchCommand(console, command);
		}
		// Each of the three commands answers the console exactly once, and each answer ends with
		// OnlyForPlayers.
		assertEquals(3, out.size());
		for (String line : out) {
			assertTrue(line.endsWith(msg("Errors.OnlyForPlayers")), line);
		}
	}

	@Test
	void spawnsAreSavedInConfig() {
		// Location takes yaw 90 and then pitch 10, and the config holds 90 under pitch: the swap
		// that getSpawn reads back.
		admin.teleport(new Location(world, 7, 65, -3, 90, 10));
		admin.chat("/timc setlobbyspawn 2");
		admin.chat("/timc setgamespawn 2");
		admin.chat("/timc setbackspawn 2");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("plugins/TIMC/config.yml"));
		for (String kind : new String[] { "lobby", "game", "back" }) {
			assertEquals(7, config.getInt("Arenen.2.spawn." + kind + ".posX"));
			assertEquals(65, config.getInt("Arenen.2.spawn." + kind + ".posY"));
			assertEquals(-3, config.getInt("Arenen.2.spawn." + kind + ".posZ"));
			assertEquals(90, config.getInt("Arenen.2.spawn." + kind + ".pitch"));
			assertEquals("world", config.getString("Arenen.2.spawn." + kind + ".world"));
		}
	}

	@Test
	void aTimcSignBecomesTheArenasLobbySign() {
		Block sign = world.getBlockAt(0, 64, 5);
		sign.setType(Material.SIGN_POST);
		server.editSign(admin, sign, "[TIMC]", "4", "", "");
		// The [TIMC] header is replaced by prefix_s. The new arena starts disabled, so its status
		// reads NotJoinable and its count 0/8.
		assertEquals(plugin.prefix_s, line(sign, 0));
		assertEquals("4", line(sign, 1));
		assertEquals(ChatColor.RED + "[NotJoinable]", line(sign, 2));
		assertEquals("0/8", line(sign, 3));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("plugins/TIMC/config.yml"));
		assertEquals(5, config.getInt("Arenen.4.sign.posZ"));
		assertFalse(config.getBoolean("Arenen.4.enable"));

		Block other = world.getBlockAt(0, 64, 6);
		other.setType(Material.SIGN_POST);
		server.editSign(admin, other, "[TIMC]", "four", "", "");
		assertEquals(Material.AIR, other.getType());
		assertTrue(got(admin, msg("Errors.IllegalInteger")));

		Player guest = server.join("Guest");
		other.setType(Material.SIGN_POST);
		server.editSign(guest, other, "[TIMC]", "5", "", "");
		assertEquals(Material.AIR, other.getType());
		assertTrue(got(guest, msg("Errors.NoPermission")));
	}

	@Test
	void enableAndDisableSetTheFlagAndTheSignAndDisableStopsTheGame() {
		Block sign = arena();
		assertTrue(plugin.getConfig().getBoolean("Arenen.1.enable"));
		assertEquals(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "[JOIN]", line(sign, 2));
		Player a = joined("A", sign);
		joined("B", sign);
		// Disabling a running arena stops its game. Roles and gameStarted are cleared, players go
		// to the back spawn and the sign shows 0/8.
		play();
		admin.chat("/timc disable 1");
		assertFalse(plugin.getConfig().getBoolean("Arenen.1.enable"));
		assertEquals(ChatColor.RED + "[NotJoinable]", line(sign, 2));
		assertTrue(plugin.gameStarted.isEmpty());
		assertTrue(plugin.traitors.isEmpty());
		assertEquals(30, a.getLocation().getBlockX());
		assertEquals("0/8", line(sign, 3));
	}
}
