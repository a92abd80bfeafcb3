/*
 * Keeps per-player game values in YAML files under plugins/TIMC. The static methods store karma
 * and traitor passes in one file per player name, and the instance methods store points under
 * players.<name>.points in a shared players.yml. Each method reloads its file from disk, changes
 * one value and saves at once, so nothing is cached between calls. Points are only written when
 * players.yml already exists, so loadPlayers should run before addPoint or remPoint.
 */
package de.minevik.timc;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerConfig {
	
	private TIMC plugin;
	/**
	 * Holds the file of the latest static call; every static method rebuilds it from the player
	 * name before use.
	 */
	private static File PlayerFile;
	
	public PlayerConfig(TIMC instance) {
		this.plugin = instance;
	}
	
	public static void addKarma(Player pl, int akarma) {
		PlayerFile = new File("plugins/TIMC/players", pl.getName() + ".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// Registers 200 as the fallback, so a missing file or key reads as 200: a new player given
		// addKarma(pl, 5) is saved with 205.
		PlaFi.addDefault("Karma", 200);
		int karma = PlaFi.getInt("Karma");
		int newKarma = karma + akarma;
		PlaFi.set("Karma", newKarma);
		try {
            PlaFi.save(PlayerFile);
    	} catch (Exception e) {
    		String message = messages.getMessage("Errors.SaveKarmaFile");
    		message = message.replaceAll("%player", pl.getName());
    		System.out.println(message);	
    	}
	}
	
	public static void remKarma(Player pl, int akarma) {
		PlayerFile = new File("plugins/TIMC/players", pl.getName() + ".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		PlaFi.addDefault("Karma", 200);
		int karma = PlaFi.getInt("Karma");
		// The result is not clamped and can go below zero.
		int newKarma = karma - akarma;
		PlaFi.set("Karma", newKarma);
		try {
            PlaFi.save(PlayerFile);
    	} catch (Exception e) {
    		String message = messages.getMessage("Errors.SaveKarmaFile");
    		message = message.replaceAll("%player", pl.getName());
    		System.out.println(message);	
    	}
	}
	
	public static void addTraitorPass(Player pl, int anzahl) {
		PlayerFile = new File("plugins/TIMC/players", pl.getName() + ".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// With no stored value the count starts at 0, so addTraitorPass(pl, 2) on a new player
		// saves 2.
		PlaFi.addDefault("TraitorPasses", 0);
		int passes = PlaFi.getInt("TraitorPasses");
		int newPasses = passes + anzahl;
		PlaFi.set("TraitorPasses", newPasses);
		try {
            PlaFi.save(PlayerFile);
    	} catch (Exception e) {
    		String message = messages.getMessage("Errors.SaveTraitorFile");
    		message = message.replaceAll("%player", pl.getName());
    		System.out.println(message);	
    	}
	}
	
	public static void remTraitorPass(Player pl, int anzahl) {
		PlayerFile = new File("plugins/TIMC/players", pl.getName() + ".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		PlaFi.addDefault("TraitorPasses", 0);
		int passes = PlaFi.getInt("TraitorPasses");
		// The count is not clamped, unlike remPoint, and can drop below zero.
		int newPasses = passes - anzahl;
		PlaFi.set("TraitorPasses", newPasses);
		try {
            PlaFi.save(PlayerFile);
    	} catch (Exception e) {
    		String message = messages.getMessage("Errors.SaveTraitorFile");
    		message = message.replaceAll("%player", pl.getName());
    		System.out.println(message);	
    	}
	}
	
	public static int getTraitorPass(Player pl) {
		PlayerFile = new File("plugins/TIMC/players", pl.getName() + ".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// No default is registered here, so a missing key returns 0, the same start value that
		// addTraitorPass uses.
		int anzahl = PlaFi.getInt("TraitorPasses");
		return anzahl;
	}
	
	public static int getKarma(Player pl) {
		PlayerFile = new File("plugins/TIMC/players", pl.getName() + ".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// A missing key reads as 200, the karma that addKarma and remKarma start from.
		PlaFi.addDefault("Karma", 200);
		int anzahl = PlaFi.getInt("Karma");
		return anzahl;
	}
	
	public void loadPlayers() {
		File file = new File("plugins/TIMC", "players.yml");
		// Creates an empty players.yml so that addPoint and remPoint, which skip work when the
		// file is missing, can store points.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				System.out.println(plugin.prefix_c + " FileException: Can't load file players.yml!");
				// The plugin is disabled if the file cannot be created, and the return skips the
				// save below.
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				return;
			}
		}
		
		YamlConfiguration playersConfig = YamlConfiguration.loadConfiguration(file);
	
		playersConfig.options().copyDefaults(true);
		try {
			playersConfig.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void addPoint(Player pl, int apoints) {
		File file = new File("plugins/TIMC", "players.yml");
		if(file.exists()) {
			YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
			// getPoints reads the file again on its own, so the sum uses the stored value: stored
			// 10 plus 5 saves 15.
			int points = apoints + this.getPoints(pl);
			players.set("players." + pl.getName() + ".points", points);
			pl.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', (messages.getMessage("Arena.getPoints").replaceAll("%points", "" + apoints))));
			try {
				players.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void remPoint(Player pl, int apoints) {
		File file = new File("plugins/TIMC", "players.yml");
		if(file.exists()) {
			YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
			int points = this.getPoints(pl) - apoints;
			// Points never go below zero: stored 3 minus 5 gives -2, which is stored as 0.
			if(points < 0) {
				points = 0;
			}
			players.set("players." + pl.getName() + ".points", points);
			pl.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', (messages.getMessage("Arena.getPoints").replaceAll("%points", "" + apoints))));
			try {
				players.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getPoints(Player pl) {
		File file = new File("plugins/TIMC", "players.yml");
		if(file.exists()) {
			YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
			return players.getInt("players." + pl.getName() + ".points");	
		}
		// Without players.yml every player counts as having 0 points.
		return 0;
	}
	
}
