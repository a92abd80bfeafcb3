/*
 * Drives arena 1 through joining by its sign, a VIP join into a full arena, the countdown, the
 * peace period, the giving of roles, traitor passes and leaving. Results are checked by chat, sign
 * lines and block X, where 10 is the lobby spawn, 20 the game spawn and 30 the back spawn. Times
 * are tick counts after /timc start: Start30 arrives by tick 101 and the roles 600 ticks later.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ArenaTest extends TimcTestBase {

	@Test
	void joiningBySignAndItsRefusals() {
		Block sign = arena();
		Player a = joined("A", sign);
		assertEquals(10, a.getLocation().getBlockX());
		assertTrue(got(a, msg("Arena.Join").replace("%player", "A").replace("%plAmount", "1").replace("%maxPl", "8")));
		assertEquals("1/8", line(sign, 3));
		click(a, sign);
		assertTrue(got(a, msg("Errors.AlreadyIngame")));

		// A started game refuses new joins even with free slots, so Late gets RunningGame.
		admin.chat("/timc start 1");
		Player late = joined("Late", sign);
		assertTrue(got(late, msg("Errors.RunningGame")));
		admin.chat("/timc stop 1");
		admin.chat("/timc disable 1");
		click(late, sign);
		assertTrue(got(late, msg("Errors.closed")));
		admin.chat("/timc enable 1");
		// The stop emptied the arena, so eight joins fill every slot and the ninth click is
		// refused with Full.
		for (int i = 0; i < 8; i++) {
			joined("P" + i, sign);
		}
		click(late, sign);
		assertTrue(got(late, msg("Errors.Full")));
		assertFalse(plugin.playersIngame.contains(late));
	}

	@Test
	void aVipTakesTheSlotOfARandomPlayerInAFullArena() {
		Block sign = arena();
		List<Player> all = new ArrayList<Player>();
		for (int i = 0; i < 8; i++) {
			all.add(joined("P" + i, sign));
		}
		Player vip = server.join("Vip");
		vip.addAttachment(plugin, "timc.join.vip", true);
		click(vip, sign);
		assertTrue(plugin.playersIngame.contains(vip));
		assertEquals(8, plugin.playersAmount[1]);
		assertEquals("8/8", line(sign, 3));
		// Removing everyone still in game leaves exactly the one player the VIP displaced. He
		// stands at the back spawn and the count stays 8, because one left as one came.
		all.removeAll(plugin.playersIngame);
		assertEquals(1, all.size());
		assertEquals(30, all.get(0).getLocation().getBlockX());
	}

	@Test
	void startCountsDownOpensThePeacePeriodAndGivesTheRoles() {
		Block sign = arena();
		Player a = joined("A", sign);
		Player b = joined("B", sign);
		admin.chat("/timc start 1");
		assertTrue(got(admin, msg("Arena.Started")));
		// One tick after the start the countdown shows 5. By tick 101 it is over, Start30 is sent
		// and the players stand at the game spawn.
		tick(1);
		assertTrue(got(a, msg("Arena.Countdown").replace("%seconds", "5")));
		tick(100);
		assertTrue(got(b, msg("Arena.CountdownNow")));
		assertTrue(got(b, msg("Arena.Start30")));
		assertEquals(20, b.getLocation().getBlockX());
		assertTrue(plugin.peacePeriod.contains("1"));
		assertEquals(ChatColor.DARK_GREEN + "[InGame]", line(sign, 2));
		admin.chat("/timc start 1");
		assertTrue(got(admin, msg("Errors.RunningGame")));
		tick(600);
		assertFalse(plugin.peacePeriod.contains("1"));
		// With two players traitorAmount is max(1, 2 / 4) = 1, so index 0 of the shuffled list is
		// the traitor and index 1 the detective. Which of A and B that is varies, so the test
		// picks by the maps.
		Player traitor = plugin.traitors.containsKey("A") ? a : b;
		Player detective = traitor == a ? b : a;
		assertTrue(plugin.detectives.containsKey(detective.getName()));
		assertTrue(got(traitor, msg("Arena.YouTraitor")) && got(traitor, msg("Arena.YouTraitor2")));
		assertTrue(got(detective, msg("Arena.YouDetective")));
		assertTrue(got(traitor, msg("Arena.DetectiveAll").replace("%player", detective.getName())));
		assertEquals(msg("Tools.Detectivstick"), detective.getInventory().getItem(0).getItemMeta().getDisplayName());
		assertTrue(got(a, msg("Arena.EndPeacePeriod")));

		admin.chat("/timc stop 1");
		assertTrue(got(admin, msg("Arena.Stopped")));
		assertEquals(30, a.getLocation().getBlockX());
		assertTrue(plugin.playersIngame.isEmpty() && plugin.traitors.isEmpty() && plugin.gameStarted.isEmpty());
	}

	@Test
	void aStopCancelsTheCountdownOrTheEndOfItsPeacePeriodAndWhoQuitsGetsNoRole() {
		Block sign = arena();
		Player a = joined("A", sign);
		Player b = joined("B", sign);
		admin.chat("/timc start 1");
		// Tick 41 falls inside the countdown, so that stop cancels it before Start30. The second
		// stop comes at tick 101, inside the peace period, so Start30 is counted once in all.
		tick(41);
		admin.chat("/timc stop 1");
		click(a, sign);
		admin.chat("/timc start 1");
		tick(101);
		admin.chat("/timc stop 1");
		assertEquals(1, a.getReceived().stream().filter(m -> m.contains(msg("Arena.Start30"))).count());
		click(a, sign);
		click(b, sign);
		Player c = joined("C", sign);
		admin.chat("/timc start 1");
		// At tick 601 the peace period, which ends 600 ticks after tick 101, still runs. C quits
		// then and endPeacePeriod gives roles only to players still online, so two roles are
		// given.
		tick(101 + 500);
		assertTrue(plugin.peacePeriod.contains("1"));
		server.quit(c);
		tick(100);
		assertEquals(2, plugin.traitors.size() + plugin.detectives.size() + plugin.innocents.size());
		assertFalse(plugin.innocents.containsKey("C"));
	}

	@Test
	void traitorPassesAreSpentInThePeacePeriodAndGivenBackToNonTraitors() {
		Block sign = arena();
		Player a = server.join("A");
		PlayerConfig.addTraitorPass(a, 2);
		a.chat("/traitor");
		assertTrue(got(a, msg("Errors.usedTraitorPassWhileNotInGame")));
		click(a, sign);
		a.chat("/traitor");
		assertTrue(got(a, msg("Errors.usedTraitorPassAtWrongTime")));
		Player b = joined("B", sign);
		b.chat("/traitor");
		Player c = joined("C", sign);
		PlayerConfig.addTraitorPass(c, 1);
		admin.chat("/timc start 1");
		tick(101);
		b.chat("/traitor");
		assertTrue(got(b, msg("Errors.NoTraitorPasses")));
		// A's second /traitor spends nothing, so his passes go from 2 to 1.
		a.chat("/traitor");
		a.chat("/traitor");
		c.chat("/traitor");
		assertTrue(got(a, msg("Arena.usedTraitorPass")));
		assertEquals(1, PlayerConfig.getTraitorPass(a));
		assertEquals(0, PlayerConfig.getTraitorPass(c));
		// With three players one becomes traitor, and pass users are placed ahead of the others,
		// so it is A or C and never B. The other pass user gets his pass back: A ends with 1 as
		// traitor or else 2, C with 0 or else 1.
		tick(600);
		Player traitor = plugin.traitors.containsKey("A") ? a : c;
		Player other = traitor == a ? c : a;
		assertTrue(plugin.traitors.containsKey(traitor.getName()));
		assertFalse(plugin.traitors.containsKey("B"));
		assertTrue(got(other, msg("Errors.UsedTraitorPassButNoTraitor")));
		assertEquals(traitor == a ? 1 : 2, PlayerConfig.getTraitorPass(a));
		assertEquals(traitor == c ? 0 : 1, PlayerConfig.getTraitorPass(c));
	}

	@Test
	void hubLeavesTheGameWithTheStateBackAndQuittingIsAnnounced() {
		Block sign = arena();
		Player a = server.join("A");
		a.addAttachment(plugin, "timc.reload", true);
		a.addAttachment(plugin, "timc.info", true);
		a.addAttachment(plugin, "timc.hub", true);
		a.getInventory().addItem(new ItemStack(Material.BOW));
		click(a, sign);
		// Joining clears the inventory after saveData, and /timc hub restores it through loadData
		// at the back spawn.
		assertFalse(a.getInventory().contains(Material.BOW));
		Player b = joined("B", sign);
		a.chat("/timc hub");
		assertEquals(30, a.getLocation().getBlockX());
		assertTrue(got(a, msg("Arena.Left").replace("%arena", "1")));
		assertTrue(a.getInventory().contains(Material.BOW));
		assertFalse(plugin.playersIngame.contains(a));
		assertEquals("1/8", line(sign, 3));
		// C quitting before the game is announced to B, and the count drops from 2 back to 1.
		Player c = joined("C", sign);
		server.quit(c);
		assertTrue(got(b, msg("Arena.PlayerLeft").replace("%player", "C")));
		assertEquals("1/8", line(sign, 3));
	}
}
