/*
 * Plays arena 1 through the rules of a running game: chests and ender chests, the traitor tester,
 * blocked damage, food, blocks, items and commands, corpses, karma and points, the detective's
 * stick, and both wins. Block X again tells spawns apart, 20 being the game spawn and 30 the back
 * spawn. Times are ticks after /timc start: 101 opens the peace period and 701 ends it.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class GameTest extends TimcTestBase {

	Player a;
	Player b;

	/** A and B in arena 1, A made traitor by a pass, B the detective; peace period over. */
	Block game() {
		Block sign = arena();
		a = joined("A", sign);
		b = joined("B", sign);
		// A spends his pass at tick 101, inside the peace period. With two players traitorAmount
		// is 1 and pass users come first, so A is always the traitor and B, at index 1, the
		// detective.
		PlayerConfig.addTraitorPass(a, 1);
		admin.chat("/timc start 1");
		tick(101);
		a.chat("/traitor");
		tick(600);
		return sign;
	}

	@Test
	void chestsGiveAWeaponAndVanishEnderChestsAfterThePeaceAndBothComeBack() {
		Block sign = arena();
		a = joined("A", sign);
		joined("B", sign);
		admin.chat("/timc start 1");
		tick(101);
		Block ender = world.getBlockAt(5, 64, 5);
		ender.setType(Material.ENDER_CHEST);
		// Ender chests are refused during the peace period. The chest is clicked until it turns to
		// air, at most 100 times, and its position is kept under Arenen.1.kisten so stopGame can
		// put it back.
		assertTrue(click(a, ender).isCancelled());
		assertTrue(got(a, msg("Errors.UsedEnderChest")));
		Block chest = world.getBlockAt(6, 64, 6);
		chest.setType(Material.CHEST);
		for (int i = 0; i < 100 && chest.getType() == Material.CHEST; i++) {
			click(a, chest);
		}
		assertEquals(Material.AIR, chest.getType());
		assertTrue(a.getInventory().contains(Material.BOW) || a.getInventory().contains(Material.WOOD_SWORD)
				|| a.getInventory().contains(Material.STONE_SWORD));
		assertEquals(6, plugin.getConfig().getInt("Arenen.1.kisten.0.posX"));
		// After the peace period the ender chest gives an iron sword and vanishes. The stop then
		// restores both blocks and deletes the saved paths.
		tick(600);
		click(a, ender);
		assertEquals(Material.AIR, ender.getType());
		assertTrue(a.getInventory().contains(new ItemStack(Material.IRON_SWORD)));
		assertEquals(1, plugin.getConfig().getInt("Arenen.1.enderkisten.anzahl"));
		admin.chat("/timc stop 1");
		assertEquals(Material.CHEST, chest.getType());
		assertEquals(Material.ENDER_CHEST, ender.getType());
		assertFalse(plugin.getConfig().contains("Arenen.1.kisten"));
	}

	@Test
	void theTraitorTesterNamesInnocentsAndLightsTheLampsForTraitors() {
		Block sign = arena();
		List<Player> all = new ArrayList<Player>();
		for (String name : new String[] { "A", "B", "C" }) {
			all.add(joined(name, sign));
		}
		Block button = world.getBlockAt(100, 64, 200);
		button.setType(Material.STONE_BUTTON);
		Block lampR = world.getBlockAt(98, 66, 199);
		Block lampL = world.getBlockAt(98, 66, 202);
		lampR.setType(Material.REDSTONE_LAMP_OFF);
		lampL.setType(Material.REDSTONE_LAMP_OFF);
		admin.chat("/timc start 1");
		tick(101);
		assertTrue(click(all.get(0), button).isCancelled());
		assertTrue(got(all.get(0), msg("Errors.TesterTooEarly")));
		tick(600);
		Player traitor = all.stream().filter(p -> plugin.traitors.containsKey(p.getName())).findFirst().get();
		all.remove(traitor);
		Player innocent = all.get(0);
		// While the innocent is in the tester a second user gets TesterFull. After 140 ticks the
		// result is told, and the lamps stay off for an innocent but turn on for the traitor.
		click(innocent, button);
		assertTrue(got(traitor, msg("Arena.TesterJoin").replace("%player", innocent.getName())));
		assertTrue(click(traitor, button).isCancelled());
		assertTrue(got(traitor, msg("Errors.TesterFull")));
		tick(140);
		assertTrue(got(traitor, msg("Arena.TesterInnocent").replace("%player", innocent.getName())));
		assertEquals(Material.REDSTONE_LAMP_OFF, lampR.getType());
		click(traitor, button);
		tick(140);
		assertTrue(got(innocent, msg("Arena.TesterTraitor").replace("%player", traitor.getName())));
		assertEquals(Material.REDSTONE_LAMP_ON, lampR.getType());
		assertEquals(Material.REDSTONE_LAMP_ON, lampL.getType());
		// A dead player can no longer use the tester.
		innocent.damage(20, traitor);
		assertTrue(click(innocent, button).isCancelled());
		assertTrue(got(innocent, msg("Errors.TesterDead")));
	}

	@Test
	void inAGameDamageFoodBlocksItemsAndCommandsFollowTheRules() {
		Block sign = arena();
		a = joined("A", sign);
		b = joined("B", sign);
		Player outside = server.join("Outside");
		Zombie zombie = (Zombie) world.spawnEntity(new Location(world, 1, 64, 1), EntityType.ZOMBIE);
		admin.chat("/timc start 1");
		tick(101);
		// Damage between players is cancelled only while the peace period runs. A mob's damage is
		// cancelled for a player in game but not for one outside any arena.
		assertTrue(call(new EntityDamageByEntityEvent(b, a)).isCancelled());
		tick(600);
		assertFalse(call(new EntityDamageByEntityEvent(b, a)).isCancelled());
		assertTrue(call(new EntityDamageByEntityEvent(zombie, a)).isCancelled());
		assertFalse(call(new EntityDamageByEntityEvent(zombie, outside)).isCancelled());
		// Food changes, block changes and commands other than /traitorshop and /timc hub are
		// blocked for players in game, while someone outside can still break the sign.
		assertTrue(call(new FoodLevelChangeEvent(a)).isCancelled());
		assertTrue(call(new BlockBreakEvent(sign, a)).isCancelled());
		assertTrue(call(new BlockPlaceEvent(world.getBlockAt(1, 65, 1), a)).isCancelled());
		assertFalse(call(new BlockBreakEvent(sign, outside)).isCancelled());
		assertTrue(call(new PlayerCommandPreprocessEvent(a, "/spawn")).isCancelled());
		assertTrue(got(a, msg("Errors.CommandsNotAllowed")));
		assertFalse(call(new PlayerCommandPreprocessEvent(a, "/traitorshop")).isCancelled());
		assertFalse(call(new PlayerCommandPreprocessEvent(a, "/timc hub")).isCancelled());
		assertFalse(call(new PlayerDropItemEvent(a)).isCancelled());
		// Once dead, A may no longer drop items, pick them up or hurt anyone.
		a.damage(20, b);
		assertTrue(call(new PlayerDropItemEvent(a)).isCancelled());
		assertTrue(call(new PlayerPickupItemEvent(a)).isCancelled());
		assertTrue(call(new EntityDamageByEntityEvent(a, b)).isCancelled());
	}

	@Test
	void aDeathLeavesACorpseScoresTheKillerAndTheDeadFlyHidden() {
		Block sign = arena();
		a = joined("A", sign);
		b = joined("B", sign);
		Player c = joined("C", sign);
		PlayerConfig.addTraitorPass(a, 1);
		admin.chat("/timc start 1");
		tick(101);
		// A killer-less death during the peace period sends C to the game spawn instead of killing
		// him, so he stays in playersIngame.
		c.teleport(new Location(world, 60, 64, 60));
		c.damage(20, null);
		assertEquals(20, c.getLocation().getBlockX());
		assertTrue(plugin.playersIngame.contains(c));
		a.chat("/traitor");
		tick(600);
		a.teleport(new Location(world, 50, 64, 50));
		// A holds the pass and is the traitor. Of B and C, the one who became detective is taken
		// as the victim.
		Player victim = plugin.detectives.containsKey("B") ? b : c;
		victim.teleport(new Location(world, 51, 64, 51));
		victim.damage(20, a);
		// The kill leaves two alive and a zombie corpse at the victim's spot. deadInfos is keyed
		// by the corpse's entity id and holds victim, killer and role.
		assertTrue(got(a, msg("Arena.PlayerDead").replace("%alivePlayers", "2")));
		Entity corpse = world.getEntities().stream().filter(e -> e instanceof Zombie).findFirst().get();
		assertEquals(51, corpse.getLocation().getBlockX());
		assertEquals(victim.getName() + "/A/Detektiv", plugin.deadInfos.get(corpse.getEntityId() + ""));
		// Killing the detective gives A karma and level 220 and 3 points, and the victim's level
		// reads 200.
		assertEquals(220, PlayerConfig.getKarma(a));
		assertEquals(220, a.getLevel());
		assertEquals(3, plugin.pc.getPoints(a));
		assertEquals(200, victim.getLevel());
		// The dead victim may fly, is hidden from the living and moves from playersIngame to
		// playersIngameDead. His corpse is gone 1200 ticks later.
		assertTrue(got(victim, msg("Arena.FlyNow")));
		assertTrue(victim.getAllowFlight());
		assertFalse(a.canSee(victim));
		assertFalse(plugin.playersIngame.contains(victim));
		assertTrue(plugin.playersIngameDead.contains(victim));
		tick(1200);
		assertTrue(corpse.isDead());
	}

	@Test
	void karmaAndPointsFollowTheRolesOfKillerAndVictim() {
		game();
		// K0 to K4 are put by hand into slots 2 to 6 of arena 1 and into playersIngame, and their
		// roles are set by hand, so kills can be scored without a new game.
		Player[] p = new Player[5];
		for (int i = 0; i < 5; i++) {
			p[i] = server.join("K" + i);
			plugin.players[1][2 + i] = p[i];
			plugin.playersIngame.add(p[i]);
			PlayerConfig.addKarma(p[i], 0);
		}
		plugin.innocents.put("K0", 1);
		plugin.innocents.put("K1", 1);
		plugin.traitors.put("K2", 1);
		plugin.traitors.put("K3", 1);
		plugin.innocents.put("K4", 1);
		// A, the traitor, kills an innocent and a traitor. B, the detective, kills a traitor and
		// two innocents. The expected karma is written as 210 less the changes.
		p[1].damage(20, a);
		p[3].damage(20, a);
		p[2].damage(20, b);
		p[4].damage(20, b);
		p[0].damage(20, b);
		assertEquals(210 - 50, PlayerConfig.getKarma(a));
		assertEquals(2, plugin.pc.getPoints(a));
		assertEquals(210 - 10 - 10, PlayerConfig.getKarma(b));
		assertEquals(0, plugin.pc.getPoints(b));
	}

	@Test
	void theDetectiveWithHisStickTellsTheArenaWhoDiedAndHimselfTheKiller() {
		Block sign = arena();
		Player[] p = new Player[4];
		for (int i = 0; i < 4; i++) {
			p[i] = joined("P" + i, sign);
		}
		admin.chat("/timc start 1");
		// Tick 701 ends the peace period. With four players traitorAmount is max(1, 4 / 4) = 1,
		// giving one traitor, one detective and two innocents.
		tick(701);
		Player detective = null;
		Player traitor = null;
		Player victim = null;
		for (Player x : p) {
			if (plugin.detectives.containsKey(x.getName())) {
				detective = x;
			} else if (plugin.traitors.containsKey(x.getName())) {
				traitor = x;
			} else if (victim == null) {
				victim = x;
			}
		}
		victim.damage(20, traitor);
		server.quit(victim);
		Zombie corpse = (Zombie) world.getEntities().stream().filter(e -> e instanceof Zombie).findFirst().get();
		// The traitor's use of the corpse does nothing. The detective's use tells the arena who
		// died and his role, tells only the detective the killer, and then removes the corpse and
		// its deadInfos entry, even though the victim has quit.
		call(new PlayerInteractEntityEvent(traitor, corpse));
		assertFalse(corpse.isDead());
		call(new PlayerInteractEntityEvent(detective, corpse));
		String told = msg("Arena.DeadPlayerDetect").replace("%player", victim.getName()).replace("%type", "Unschuldiger");
		assertTrue(got(traitor, told));
		assertTrue(got(detective, msg("Arena.DeadPlayerKilledBy").replace("%killer", traitor.getName())));
		assertFalse(got(traitor, msg("Arena.DeadPlayerKilledBy").replace("%killer", traitor.getName())));
		assertTrue(corpse.isDead() && plugin.deadInfos.isEmpty());
	}

	@Test
	void theLastTraitorsDeathWinsForTheInnocentsAndTheArenaResets() {
		Block sign = game();
		// Killing the last traitor wins for the innocents. 400 ticks later stopGame sends both
		// back, shows them to each other again, empties the lists and reopens the sign for a new
		// player.
		a.damage(20, b);
		assertTrue(got(b, msg("Arena.WinnerInnocents")));
		assertTrue(got(b, msg("Arena.Restart")));
		tick(400);
		assertTrue(got(b, msg("Arena.RestartNow")));
		assertEquals(30, a.getLocation().getBlockX());
		assertEquals(30, b.getLocation().getBlockX());
		assertTrue(a.canSee(b) && b.canSee(a));
		assertTrue(plugin.playersIngame.isEmpty() && plugin.playersIngameDead.isEmpty() && plugin.gameStarted.isEmpty());
		assertEquals(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "[JOIN]", line(sign, 2));
		assertEquals("0/8", line(sign, 3));
		assertNotNull(joined("Next", sign).getLocation());
		assertTrue(plugin.playersIngame.size() == 1);
	}

	@Test
	void onlyTraitorsLeftWinForTheTraitorsOnce() {
		game();
		b.damage(20, a);
		assertTrue(got(a, msg("Arena.WinnerTraitors")));
		// checkWin dropped every role of the arena with the win. When A then quits, the next
		// checkWin finds no one left and sends no second win message.
		server.quit(a);
		tick(400);
		long wins = b.getReceived().stream().filter(m -> m.contains(msg("Arena.WinnerTraitors"))).count();
		assertEquals(1, wins);
	}
}
