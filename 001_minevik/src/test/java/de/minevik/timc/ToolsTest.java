/*
 * Plays arena games through chat commands and hand-made events against TIMC's listeners, then
 * checks what players received, their inventory slots, files, name tags, points, entities, blocks
 * and which events were cancelled. Each test starts from the server set up by TimcTestBase. game
 * builds arena 1, joins n players, gives the first quarter a traitor pass and runs the peace
 * period, so the roles are fixed before a test acts.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.minevik.timc.traitorshop_items.CreeperArrow;
import de.minevik.timc.traitorshop_items.PressureExplosion;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.kitteh.tag.PlayerReceiveNameTagEvent;
import org.kitteh.tag.TagAPI;

import com.sun.net.httpserver.HttpServer;

class ToolsTest extends TimcTestBase {

	/** Players P0 to P(n-1) in arena 1 after the peace period, the first quarter made traitors by passes. */
	Player[] game(int n) {
		Block sign = arena();
		Player[] p = new Player[n];
		for (int i = 0; i < n; i++) {
			p[i] = joined("P" + i, sign);
		}
		admin.chat("/timc start 1");
		// 101 ticks pass the 100-tick countdown, so the passes below are used during the peace
		// period, before endPeacePeriod gives roles.
		tick(101);
		// With n = 8 this makes P0 and P1 pass users (8 / 4 = 2); with n = 2 the max gives one,
		// P0. endPeacePeriod puts pass users first and makes max(1, size / 4) players traitors, so
		// the tests rely on these players being the traitors and the next one in line the
		// detective.
		for (int i = 0; i < Math.max(1, n / 4); i++) {
			PlayerConfig.addTraitorPass(p[i], 1);
			p[i].chat("/traitor");
		}
		// 600 ticks are the peace period's 30 seconds, after which endPeacePeriod gives the roles.
		tick(600);
		return p;
	}

	@Test
	void joiningTheServerWritesANewPlayerFileAndStaffHearOfAnUpdate() throws Exception {
		Player a = server.join("A");
		YamlConfiguration file = YamlConfiguration.loadConfiguration(new File("plugins/TIMC/players/A.yml"));
		assertEquals(200, file.getInt("Karma"));
		// contains is checked as well because getInt also gives 0 for a missing key.
		assertTrue(file.contains("TraitorPasses"));
		assertEquals(0, file.getInt("TraitorPasses"));
		// No update is known yet, so the admin who joined in setup hears nothing.
		assertFalse(got(admin, msg("Errors.NewVersion")));

		// Port 0 lets the system pick a free port; checkUpdate appends version.txt to the update
		// URL, which is why the context has that path.
		HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		web.createContext("/timc/version.txt", x -> {
			byte[] body = "Alpha 1.8\n".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		web.start();
		try {
			plugin.getConfig().set("config.update.url", "http://localhost:" + web.getAddress().getPort() + "/timc/");
			plugin.update = plugin.checkUpdate();
		} finally {
			// Once the server stops, the later check cannot connect, and any IOException gives
			// false, as the last assertion expects.
			web.stop(0);
		}
		// Boss is made an operator before joining; the test expects only operators to be told of
		// the update, so Guest hears nothing.
		server.op("Boss");
		Player boss = server.join("Boss");
		assertTrue(got(boss, msg("Errors.NewVersion")));
		assertTrue(got(boss, msg("Errors.UpdateNote")));
		assertFalse(got(server.join("Guest"), msg("Errors.NewVersion")));
		plugin.update = plugin.checkUpdate();
		assertFalse(plugin.update);
	}

	@Test
	void theStatsSignShowsPassesAndKarma() throws Exception {
		// The empty player file still yields the default 200 karma on the stats sign.
		new File("plugins/TIMC/players/A.yml").createNewFile();
		Player a = server.join("A");
		PlayerConfig.addTraitorPass(a, 3);
		Block sign = world.getBlockAt(0, 64, 9);
		sign.setType(Material.SIGN_POST);
		// Writing [TIMC] and stats turns the sign into a stats sign with the red prefix and a bold
		// title.
		server.editSign(a, sign, "[TIMC]", "stats", "", "");
		assertEquals(plugin.prefix_s, line(sign, 0));
		assertEquals(ChatColor.BOLD + "Stats", line(sign, 1));
		click(a, sign);
		// %tp and %karma are replaced as in the message texts, so 3 passes and 200 karma give the
		// exact lines expected.
		assertTrue(got(a, msg("Arena.statsTP").replace("%tp", "3")));
		assertTrue(got(a, msg("Arena.statsKarma").replace("%karma", "200")));
		assertFalse(got(a, msg("Errors.NoPermission")));
	}

	@Test
	void nameTagsShowTraitorsToTraitorsAndTheDetectiveToAll() {
		Player[] p = game(8);
		Map<String, String> tags = new HashMap<String, String>();
		server.getPluginManager().registerEvents(new Listener() {
			// MONITOR runs after the plugin's own tag handlers, so each viewer>named pair is
			// stored with its final tag.
			@EventHandler(priority = EventPriority.MONITOR)
			public void onTag(PlayerReceiveNameTagEvent event) {
				tags.put(event.getPlayer().getName() + ">" + event.getNamedPlayer().getName(), event.getTag());
			}
		}, plugin);
		for (Player x : p) {
			TagAPI.refreshPlayer(x);
		}
		// P0 and P1 are the traitors, two of eight, so the detective and an innocent are taken by
		// name from the role maps.
		String detective = plugin.detectives.keySet().iterator().next();
		String innocent = plugin.innocents.keySet().iterator().next();
		// A traitor sees another traitor dark red and bold and an innocent aqua; the innocent sees
		// the traitor yellow, and everyone sees the detective green.
		assertEquals(ChatColor.DARK_RED + "" + ChatColor.BOLD + "P1", tags.get("P0>P1"));
		assertEquals(ChatColor.AQUA + innocent, tags.get("P0>" + innocent));
		assertEquals(ChatColor.YELLOW + "P0", tags.get(innocent + ">P0"));
		assertEquals(ChatColor.GREEN + detective, tags.get(innocent + ">" + detective));
		assertEquals(ChatColor.GREEN + detective, tags.get("P0>" + detective));
		// stopGame clears the roles and refreshes every tag, so the names come back without
		// colour.
		admin.chat("/timc stop 1");
		assertEquals("P1", tags.get("P0>P1"));
		assertEquals(detective, tags.get("P0>" + detective));
	}

	@Test
	void traitorsBuyBombsAndCreeperArrowsWithTheirPoints() {
		Player[] p = game(2);
		Player traitor = p[0];
		Player detective = p[1];
		detective.chat("/traitorshop");
		// P1 holds no traitor role, so no shop opens for him.
		assertNull(detective.getOpenInventory());
		plugin.pc.addPoint(traitor, 5);
		traitor.chat("/traitorshop");
		assertEquals(msg("Tools.ShopName"), traitor.getOpenInventory().getTitle());
		// With 5 points, this click is cancelled and buys 4 bombs for 3 points, leaving 2, too few
		// for a second batch; slot 0 then costs the last 2 and puts 4 items into the next slot.
		assertTrue(call(new InventoryClickEvent(traitor, 1)).isCancelled());
		ItemStack bombs = traitor.getInventory().getItem(0);
		assertEquals(msg("Tools.Bomb"), bombs.getItemMeta().getDisplayName());
		assertEquals(4, bombs.getAmount());
		assertEquals(2, plugin.pc.getPoints(traitor));
		call(new InventoryClickEvent(traitor, 1));
		assertTrue(got(traitor, msg("Errors.NotEnoughPoints")));
		call(new InventoryClickEvent(traitor, 0));
		assertEquals(4, traitor.getInventory().getItem(1).getAmount());
		assertEquals(0, plugin.pc.getPoints(traitor));

		plugin.pc.addPoint(traitor, 5);
		// After a close, a kick or a quit, a click must cost nothing: the points stay at 5 each
		// time.
		call(new InventoryCloseEvent(traitor));
		call(new InventoryClickEvent(traitor, 0));
		assertEquals(5, plugin.pc.getPoints(traitor));
		traitor.chat("/traitorshop");
		call(new PlayerKickEvent(traitor));
		call(new InventoryClickEvent(traitor, 0));
		assertEquals(5, plugin.pc.getPoints(traitor));
		traitor.chat("/traitorshop");
		server.quit(traitor);
		call(new InventoryClickEvent(traitor, 0));
		assertEquals(5, plugin.pc.getPoints(traitor));
	}

	@Test
	void aTraitorsCreeperArrowSpawnsACreeperWhoseBlastSparesTheBlocks() {
		Player traitor = game(2)[0];
		// getItem(2) gives two arrows; shooting one leaves one in slot 0.
		traitor.getInventory().addItem(new CreeperArrow(plugin).getItem(2));
		Entity arrow = world.spawnEntity(new Location(world, 70, 64, 70), EntityType.ARROW);
		call(new EntityShootBowEvent(traitor, arrow));
		assertEquals(1, traitor.getInventory().getItem(0).getAmount());
		// The hit spawns a creeper where the arrow was, at x = 70.
		call(new ProjectileHitEvent(arrow));
		Creeper creeper = (Creeper) world.getEntities().stream().filter(e -> e instanceof Creeper).findFirst().get();
		assertEquals(70, creeper.getLocation().getBlockX());
		Block wall = world.getBlockAt(71, 64, 70);
		// Glass one block away shows that the cancelled blast breaks no block while the creeper is
		// still removed.
		wall.setType(Material.GLASS);
		assertTrue(call(new ExplosionPrimeEvent(creeper)).isCancelled());
		assertEquals(Material.GLASS, wall.getType());
		assertTrue(creeper.isDead());
		// A creeper that no arrow spawned primes normally.
		Entity wild = world.spawnEntity(new Location(world, 90, 64, 90), EntityType.CREEPER);
		assertFalse(call(new ExplosionPrimeEvent(wild)).isCancelled());

		traitor.setItemInHand(new CreeperArrow(plugin).getItem(1));
		assertTrue(call(new PlayerInteractEvent(traitor, Action.RIGHT_CLICK_BLOCK, wall)).isCancelled());
	}

	@Test
	void onlyTheNamedTrapPlateCanBePlacedInAGame() {
		Player p = game(2)[0];
		ItemStack plate = new ItemStack(Material.WOOD_PLATE);
		ItemMeta im = plate.getItemMeta();
		im.setDisplayName(msg("Tools.PressureExplosion"));
		plate.setItemMeta(im);
		p.setItemInHand(plate);
		Block block = world.getBlockAt(80, 64, 80);
		block.setType(Material.WOOD_PLATE);
		assertFalse(call(new BlockPlaceEvent(block, p)).isCancelled());
		p.setItemInHand(new ItemStack(Material.WOOD_PLATE));
		BlockPlaceEvent plain = new BlockPlaceEvent(block, p);
		// The handler is called directly, so the refusal of a plain plate is shown to come from
		// PressureExplosion itself; glass below is refused when the event goes through every
		// listener.
		new PressureExplosion(plugin).onPlayerPlace(plain);
		assertTrue(plain.isCancelled());
		p.setItemInHand(new ItemStack(Material.GLASS));
		block.setType(Material.GLASS);
		assertTrue(call(new BlockPlaceEvent(block, p)).isCancelled());
	}
}
