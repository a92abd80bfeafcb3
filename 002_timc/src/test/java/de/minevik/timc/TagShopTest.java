/*
 * Checks the coloured name tags sent through the TagAPI event and the traitor shop. tags() listens
 * at MONITOR priority, so it keeps the final tag each viewer got for each named player. The shop
 * test changes points in players.yml on disk and clicks slots through InventoryClickEvent.
 */
package de.minevik.timc;

import static org.bukkit.ChatColor.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.*;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.Test;
import org.kitteh.tag.*;

class TagShopTest extends TimcTestBase {

	/** The last tag each viewer was given for each named player, "viewer>named". */
	Map<String, String> tags() {
		Map<String, String> tags = new HashMap<String, String>();
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler(priority = EventPriority.MONITOR)
			public void onTag(PlayerReceiveNameTagEvent event) {
				tags.put(event.getPlayer().getName() + ">" + event.getNamedPlayer().getName(), event.getTag());
			}
		}, plugin);
		return tags;
	}

	@Test
	void traitorsSeeTraitorsAndInnocentsAndAllSeeTheDetective() {
		Map<String, String> tags = tags();
		// t[1] requires at least two traitors among eight players. A traitor sees other traitors
		// in bold dark red and innocents in aqua; an innocent sees a traitor in yellow; everyone
		// sees the detective in green.
		game("A", "B", "C", "D", "E", "F", "G", "H");
		String[] t = plugin.traitors.keySet().toArray(new String[0]);
		String d = plugin.detectives.keySet().iterator().next(), i = plugin.innocents.keySet().iterator().next();
		// Sends fresh tags for t[1], so t[0]'s view of t[1] is recorded.
		TagAPI.refreshPlayer(server.getPlayer(t[1]));
		assertEquals(DARK_RED + "" + BOLD + t[1], tags.get(t[0] + ">" + t[1]));
		assertEquals(AQUA + i, tags.get(t[0] + ">" + i));
		assertEquals(GREEN + d, tags.get(t[0] + ">" + d));
		assertEquals(GREEN + d, tags.get(i + ">" + d));
		assertEquals(YELLOW + t[0], tags.get(i + ">" + t[0]));
	}

	@Test
	void tagsArePlainAgainWhenTheGameStops() {
		Map<String, String> tags = tags();
		game("A", "B");
		// After the stop, each name is shown without colour.
		admin.chat("/timc stop 1");
		assertEquals("B", tags.get("A>B"));
		assertEquals("A", tags.get("B>A"));
	}

	@Test
	void theShopOpensForTraitorsAndSellsForPoints() throws Exception {
		Player[] ps = game("A", "B");
		Player a = ps[0];
		// B is not the traitor, so no shop opens for B.
		ps[1].chat("/traitorshop");
		assertNull(ps[1].getOpenInventory());
		a.chat("/traitorshop");
		assertEquals(msg("Tools.ShopName"), a.getOpenInventory().getTitle());
		// Clicks inside the shop are cancelled.
		assertTrue(call(new InventoryClickEvent(a, 1)).isCancelled());
		File file = new File("plugins/TIMC/players.yml");
		YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
		// With 5 points, two of the four clicks are refused with NotEnoughPoints and the buys use
		// all 5 points, leaving 4 TNT and 4 monster eggs.
		players.set("players.A.points", 5);
		players.save(file);
		call(new InventoryClickEvent(a, 1));
		call(new InventoryClickEvent(a, 0));
		call(new InventoryClickEvent(a, 0));
		assertEquals(2, n(a, msg("Errors.NotEnoughPoints")));
		assertEquals(0, PlayerConfig.getPoints(a));
		assertEquals("TNT 4 " + msg("Tools.Bomb"), of(a.getInventory().getItem(0)));
		assertEquals("MONSTER_EGG 4 " + msg("Tools.CreeperArrow"), of(a.getInventory().getItem(1)));
	}

	/**
	 * Type, amount and display name as one string for comparing an item.
	 */
	static String of(ItemStack item) {
		return item.getType() + " " + item.getAmount() + " " + item.getItemMeta().getDisplayName();
	}
}
