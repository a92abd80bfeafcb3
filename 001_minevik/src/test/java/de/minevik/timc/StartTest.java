/*
 * Deletes the plugins folder, then loads and enables TIMC on a new server. The test checks that
 * config.yml, messages/en_EN.yml and players.yml were written and that Errors.OnlyForPlayers holds
 * the German text. It also checks that the plugin ends up disabled, with no shop and no executor
 * on /timc.
 */
package de.minevik.timc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startWritesItsFilesThenTheLicenceCheckRefusesAndDisablesIt() throws Exception {
		// Deleting first means the file checks show files written by this start.
		TimcTestBase.delete(new File("plugins"));
		Server server = new Server();
		TIMC plugin = (TIMC) server.getPluginManager().loadPlugin(TIMC.class.getClassLoader());
		server.getPluginManager().enablePlugin(plugin);
		assertTrue(new File("plugins/TIMC/config.yml").isFile());
		assertTrue(new File("plugins/TIMC/messages/en_EN.yml").isFile());
		assertTrue(new File("plugins/TIMC/players.yml").isFile());
		assertEquals("Dieser Befehl ist nur f\u00fcr Spieler!", messages.getMessage("Errors.OnlyForPlayers"));
		assertFalse(plugin.isEnabled());
		assertNull(plugin.shop);
		assertNull(plugin.getCommand("timc").getExecutor());
	}
}
