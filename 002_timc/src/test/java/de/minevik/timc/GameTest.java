/*
 * Plays rounds on the fresh server and checks the game rules through fired events, scheduler
 * ticks, received messages, world blocks and the timc_players table. The rules covered are the
 * tester room, traitor passes and traitor chat, protection of blocks, food and items, death with
 * its corpse and stats, the detective's inspection, chat prefixes, signs, leaving and the restart.
 * Most tests start from lobby() or game() of TimcTestBase. In game() the first player spends a
 * pass in the peace period and becomes traitor.
 */
package de.minevik.timc;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.ChatColor;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class GameTest extends TimcTestBase {

	@Test
	void testerNamesTraitorsAndInnocentsBehindGlass() {
		tester();
		Player[] ps = lobby("A", "B");
		Player a = ps[0], b = ps[1];
		// These are where tester() put the button and the second lamp.
		Block button = world.getBlockAt(1, 64, 1), lamp = world.getBlockAt(2, 67, 0);
		admin.chat("/timc start 1");
		tick(101);
		// Before the roles are handed out, a click on the tester button is cancelled and answered
		// with TesterTooEarly.
		assertTrue(click(a, button).isCancelled() && got(a, msg("Errors.TesterTooEarly")));
		a.chat("/traitor");
		tick(600);
		// A stone button elsewhere, at (5,64,5), must not count as the tester; only the click on
		// the real button below does.
		click(a, block(5, 64, 5, STONE_BUTTON));
		click(a, button);
		// Entering tells the other player exactly once and closes the room with glass at (1,65,3).
		// A second player is then turned away with TesterFull.
		assertEquals(1, n(b, msg("Arena.TesterJoin").replace("%player", "A")));
		assertEquals(GLASS, world.getBlockAt(1, 65, 3).getType());
		assertTrue(click(b, button).isCancelled() && got(b, msg("Errors.TesterFull")));
		// 140 ticks later the result is out: A, the traitor, turns both lamps to glowstone and the
		// glass is removed.
		tick(140);
		assertTrue(got(b, msg("Arena.TesterTraitor").replace("%player", "A")));
		assertEquals(GLOWSTONE, world.getBlockAt(0, 67, 0).getType());
		assertEquals(GLOWSTONE, lamp.getType());
		assertEquals(AIR, world.getBlockAt(1, 65, 3).getType());
		// 40 ticks after the result the lamps are off again.
		tick(40);
		assertEquals(REDSTONE_LAMP_OFF, lamp.getType());
		// B, an innocent, is reported with TesterInnocent, and after dying B is refused with
		// TesterDead.
		click(b, button);
		tick(140);
		assertTrue(got(a, msg("Arena.TesterInnocent").replace("%player", "B")));
		b.damage(20, a);
		assertTrue(click(b, button).isCancelled() && got(b, msg("Errors.TesterDead")));
	}

	@Test
	void traitorSpendsPassesAndTChatReachesTheTraitorsOnly() throws Exception {
		// Admin is in no arena and gets usedTraitorPassWhileNotInGame. A lobby player before the
		// start gets usedTraitorPassAtWrongTime, and B, who has no pass yet, gets NoTraitorPasses.
		admin.chat("/traitor");
		assertTrue(got(admin, msg("Errors.usedTraitorPassWhileNotInGame")));
		Player[] ps = lobby("A", "B");
		ps[0].chat("/traitor");
		assertTrue(got(ps[0], msg("Errors.usedTraitorPassAtWrongTime")));
		admin.chat("/timc start 1");
		tick(101);
		ps[1].chat("/traitor");
		assertTrue(got(ps[1], msg("Errors.NoTraitorPasses")));
		// A now has 1 + 1 = 2 passes and B has 0 + 2 = 2.
		admin.chat("/timc tpadd A 1");
		admin.chat("/timc tpadd B 2");
		// Each player types /traitor twice and gets usedTraitorPass both times, yet B's count
		// falls only from 2 to 1, so one pass is taken per game.
		for (Player p : ps) {
			p.chat("/traitor");
			p.chat("/traitor");
			assertEquals(2, n(p, msg("Arena.usedTraitorPass")));
		}
		assertEquals(1, db("traitorpass", "B"));
		tick(600);
		// Only one of the two becomes traitor, and plugin.traitors tells which.
		Player t = plugin.traitors.containsKey("A") ? ps[0] : ps[1], o = t == ps[0] ? ps[1] : ps[0];
		// The other gets the pass back. Traced for either outcome, the traitor ends with 1 and the
		// other with 2.
		assertTrue(got(o, msg("Errors.UsedTraitorPassButNoTraitor")));
		assertEquals(2, db("traitorpass", o.getName()));
		assertEquals(1, db("traitorpass", t.getName()));
		// The traitor's message reaches the traitor with the [T] prefix. The non-traitor's /t
		// shows [T] to no one, and "psst" does not reach the traitor.
		t.chat("/t hello you");
		o.chat("/t psst");
		// The expected text ends in a space after the last word.
		assertTrue(got(t, ChatColor.DARK_RED + "" + ChatColor.BOLD + "[T] " + ChatColor.RESET + t.getName() + ": hello you "));
		assertFalse(got(o, "[T]") || got(t, "psst"));
	}

	@Test
	void chestsDamageFoodBlocksDropsAndCommandsFollowTheGame() {
		Player[] ps = lobby("A", "B");
		Player a = ps[0], b = ps[1];
		Block chest = block(3, 64, 0, CHEST), ender = block(4, 64, 0, ENDER_CHEST);
		// Before the start, damage from A or from no attacker is not checked.
		b.damage(5, a);
		b.damage(5, null);
		admin.chat("/timc start 1");
		tick(101);
		// After the start and before the roles, damage from A must leave B at full health, 20.
		b.damage(5, a);
		assertEquals(20, b.getHealth());
		// The chest is clicked up to 60 times until it turns to air, and it must have given A a
		// bow or a wooden sword.
		for (int i = 0; i < 60 && chest.getType() == CHEST; i++) {
			click(a, chest);
		}
		assertEquals(AIR, chest.getType());
		assertTrue(a.getInventory().contains(BOW) || a.getInventory().contains(WOOD_SWORD));
		// The ender chest is refused before A is traitor. After that it opens, disappears and
		// gives an iron sword.
		assertTrue(click(a, ender).isCancelled() && got(a, msg("Errors.UsedEnderChest")));
		a.chat("/traitor");
		tick(600);
		click(a, ender);
		assertEquals(AIR, ender.getType());
		assertTrue(a.getInventory().contains(IRON_SWORD));
		// Damage from a zombie leaves B at 20, while damage from A takes 5 and leaves 15.
		b.damage(5, world.spawnEntity(at(20), EntityType.ZOMBIE));
		assertEquals(20, b.getHealth());
		b.damage(5, a);
		assertEquals(15, b.getHealth());
		// Food changes are cancelled, and a player in the game can neither break nor place the
		// chest. Admin, outside the game, can break it, and the living B can drop items.
		assertTrue(call(new FoodLevelChangeEvent(b)).isCancelled());
		assertTrue(call(new BlockBreakEvent(chest, b)).isCancelled() && call(new BlockPlaceEvent(chest, b)).isCancelled());
		assertFalse(call(new BlockBreakEvent(chest, admin)).isCancelled() || call(new PlayerDropItemEvent(b)).isCancelled());
		// Once B is dead, dropping and picking up items are cancelled.
		b.damage(20, a);
		assertTrue(call(new PlayerDropItemEvent(b)).isCancelled() && call(new PlayerPickupItemEvent(b)).isCancelled());
		// Exactly one of these four commands must give CommandsNotAllowed, and at least one must
		// be unknown.
		for (String command : new String[] { "/timc help", "/traitor", "/b pass", "/spawn" }) {
			a.chat(command);
		}
		assertEquals(1, n(a, msg("Errors.CommandsNotAllowed")));
		assertTrue(got(a, "Unknown command"));
		// The stop puts both used chests back.
		admin.chat("/timc stop 1");
		assertEquals(CHEST, chest.getType());
		assertEquals(ENDER_CHEST, ender.getType());
	}

	@Test
	void deathLeavesACorpseCountsKarmaKillsDeathsAndPointsAndMakesASpectator() throws Exception {
		Player[] ps = game("A", "B");
		Player a = ps[0], b = ps[1];
		// The corpse is the first entity in the world. deadInfos holds it under its entity id as
		// victim/killer/ followed by a third field.
		b.damage(20, a);
		Zombie corpse = (Zombie) world.getEntities().get(0);
		assertEquals("B/A/Detektiv", plugin.deadInfos.get(corpse.getEntityId() + ""));
		assertTrue(got(a, msg("Arena.PlayerDead").replace("%alivePlayers", "1")));
		// The kill raises A's karma from 200 to 220 and shows it as A's level; B keeps 200. A gets
		// one kill, B one death, and A 3 points.
		assertEquals(220, db("karma", "A"));
		assertEquals(220, a.getLevel());
		assertEquals(200, db("karma", "B"));
		assertEquals("1 1 0 0", db("kills", "A") + " " + db("deaths", "B") + " " + db("deaths", "A") + " " + db("kills", "B"));
		assertEquals(3, PlayerConfig.getPoints(a));
		// B becomes a spectator: B may fly, is hidden from A, is moved to the game spawn and is
		// listed in playersIngameDead instead of playersIngame.
		assertTrue(got(b, msg("Arena.FlyNow")) && b.getAllowFlight() && !a.canSee(b));
		assertEquals(at(20), b.getLocation());
		assertTrue(plugin.playersIngameDead.contains(b) && !plugin.playersIngame.contains(b));
	}

	@Test
	void theDetectiveInspectsACorpseThatTargetsNobody() {
		Player[] ps = game("A", "B", "C");
		// A is the traitor, and the detective is B or C. i is the other of the two, the innocent
		// whom A kills.
		Player d = plugin.detectives.containsKey("B") ? ps[1] : ps[2], i = d == ps[1] ? ps[2] : ps[1];
		i.damage(20, ps[0]);
		Zombie corpse = (Zombie) world.getEntities().get(0);
		// The zombie corpse must not target the detective.
		assertTrue(call(new EntityTargetEvent(corpse, d)).isCancelled());
		// The detective's click must name the corpse in aqua, put the victim's skull on it, tell A
		// the victim's role and tell the detective the killer.
		call(new PlayerInteractEntityEvent(d, corpse));
		assertEquals(ChatColor.AQUA + i.getName(), corpse.getCustomName());
		assertTrue(corpse.isCustomNameVisible());
		assertEquals(i.getName(), ((SkullMeta) corpse.getEquipment().getHelmet().getItemMeta()).getOwner());
		assertTrue(got(ps[0], msg("Arena.DeadPlayerDetect").replace("%player", i.getName()).replace("%type", "Unschuldiger")));
		assertTrue(got(d, msg("Arena.DeadPlayerKilledBy").replace("%killer", "A")));
	}

	@Test
	void chatShowsLobbyKarmaAndDeadOnlyToTheDead() {
		// Expected chat form is a coloured prefix, a reset, then <name> text. The prefix is gold
		// LOBBY outside a game, green karma for a living player and dark red DEAD for a dead one.
		// A dead player's text reaches neither A nor Admin.
		String reset = ChatColor.RESET + "<";
		admin.chat("hi");
		assertTrue(got(admin, ChatColor.GOLD + "LOBBY " + reset + "Admin> hi"));
		Player[] ps = game("A", "B");
		ps[0].chat("ho");
		assertTrue(got(admin, ChatColor.GREEN + "(200) " + reset + "A> ho"));
		ps[1].damage(20, ps[0]);
		ps[1].chat("boo");
		assertTrue(got(ps[1], ChatColor.DARK_RED + "DEAD " + reset + "B> boo"));
		assertFalse(got(ps[0], "boo") || got(admin, "boo"));
	}

	@Test
	void theLobbySignRunsLobbyAndTheStatsSignIsMade() {
		// The edited lines are rewritten. [LOBBY] on line two becomes "Back to" above a bold dark
		// red [LOBBY]. [TIMC] with stats becomes the prefix and bold Stats, with the other lines
		// cleared.
		Block lobby = block(0, 64, 5, SIGN_POST), stats = block(1, 64, 5, SIGN_POST);
		server.editSign(admin, lobby, "", "[LOBBY]", "", "");
		server.editSign(admin, stats, "[TIMC]", "stats", "x", "y");
		String bold = ChatColor.BOLD + "";
		assertArrayEquals(new String[] { "", bold + "Back to", ChatColor.DARK_RED + bold + "[LOBBY]", "" },
				((Sign) lobby.getState()).getLines());
		assertArrayEquals(new String[] { plugin.prefix_s, bold + "Stats", "", "" }, ((Sign) stats.getState()).getLines());
		// A click on the lobby sign must end in Unknown command for Admin.
		click(admin, lobby);
		assertTrue(got(admin, "Unknown command"));
	}

	@Test
	void hubQuitTheWinAndTheRestartResetTheArena() {
		Player[] ps = game("A", "B", "C", "D");
		// An innocent, B or C, leaves with /timc hub. The innocent is sent to the back spawn and
		// removed from innocents and playersIngame.
		Player h = plugin.innocents.containsKey("B") ? ps[1] : ps[2];
		h.addAttachment(plugin, "timc.hub", true);
		h.chat("/timc hub");
		assertTrue(got(h, msg("Arena.Left").replace("%arena", "1")));
		assertEquals(at(30), h.getLocation());
		assertFalse(plugin.innocents.containsKey(h.getName()) || plugin.playersIngame.contains(h));
		// The traitor A quits, and D hears that A left, that the innocents win and that a restart
		// follows.
		server.quit(ps[0]);
		assertTrue(got(ps[3], msg("Arena.PlayerLeft").replace("%player", "A")));
		assertTrue(got(ps[3], msg("Arena.WinnerInnocents")) && got(ps[3], msg("Arena.Restart")));
		// RestartNow comes on the 400th tick after the win, not the 399th. Then every player is at
		// the back spawn with level 0 and no stick, and the game state is empty.
		tick(399);
		assertFalse(got(ps[3], msg("Arena.RestartNow")));
		tick(1);
		assertTrue(got(ps[3], msg("Arena.RestartNow")));
		for (Player p : ps) {
			assertEquals(at(30), p.getLocation());
			assertEquals(0, p.getLevel());
			assertFalse(p.getInventory().contains(STICK));
		}
		assertTrue(plugin.playersIngame.isEmpty() && plugin.gameStarted.isEmpty() && plugin.detectives.isEmpty());
	}

	@Test
	void whoQuitsBeforeTheRolesGetsNone() {
		Player[] ps = lobby("A", "B", "C");
		admin.chat("/timc start 1");
		tick(101);
		// C quits after the start but before the roles, so only the two remaining players get a
		// role.
		server.quit(ps[2]);
		tick(600);
		assertEquals(2, plugin.traitors.size() + plugin.detectives.size() + plugin.innocents.size());
	}
}
