/*
 * Keeps per-player karma, traitor passes, kills and deaths as columns of the timc_players table
 * reached through plugin.db, and points in plugins/TIMC/players.yml. Every add and rem method
 * first reads the current value through the matching getter, computes the new value in Java, then
 * writes it back with its own connect, query and close cycle. The constructor must run before any
 * static method, because every database and file helper reaches the plugin only through the static
 * field. A failed SQL call is printed, and a getter then returns 0.
 */
package de.minevik.timc;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerConfig {

	/**
	 * Shared by all static methods; it stays null until a PlayerConfig is constructed.
	 */
	private static TIMC plugin;

	public PlayerConfig(TIMC timc) {
		PlayerConfig.plugin = timc;
	}

	public static void addKarma(Player pl, int akarma) {
		// The new total comes from a separate read, so the update stores a computed value and does
		// not increment in SQL.
		int karma = getKarma(pl)+akarma;

		try {
			plugin.db.connect();
			plugin.db.doQuery("UPDATE timc_players SET karma = '"+karma+"' WHERE playername = '"+pl.getName()+"'");
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void addKill(Player pl) {
		int kills = getKills(pl)+1;

		try {
			plugin.db.connect();
			plugin.db.doQuery("UPDATE timc_players SET kills = '"+kills+"' WHERE playername = '"+pl.getName()+"'");
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void addDeath(Player pl) {
		int deaths = getDeaths(pl)+1;

		try {
			plugin.db.connect();
			plugin.db.doQuery("UPDATE timc_players SET deaths = '"+deaths+"' WHERE playername = '"+pl.getName()+"'");
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void remKarma(Player pl, int akarma) {
		int karma = getKarma(pl)-akarma;
		// Clamps at zero: with karma 3 and akarma 5 the result would be -2, so 0 is stored
		// instead.
		if(karma < 0) {
			karma = 0;
		}

		try {
			plugin.db.connect();
			plugin.db.doQuery("UPDATE timc_players SET karma = '"+karma+"' WHERE playername = '"+pl.getName()+"'");
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public static void addTraitorPass(Player pl, int anzahl){
		int tp = getTraitorPass(pl)+anzahl;

		try {
			plugin.db.connect();
			plugin.db.doQuery("UPDATE timc_players SET traitorpass = '"+tp+"' WHERE playername = '"+pl.getName()+"'");
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void remTraitorPass(Player pl, int anzahl){
		int tp = getTraitorPass(pl)-anzahl;
		// Same floor as for karma, so the traitor pass count cannot go negative.
		if(tp < 0){
			tp = 0;
		}

		try {
			plugin.db.connect();
			plugin.db.doQuery("UPDATE timc_players SET traitorpass = '"+tp+"' WHERE playername = '"+pl.getName()+"'");
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static int getTraitorPass(Player pl){
		// Stays 0 if connect or the query throws, so callers cannot tell a failure from a real
		// zero.
		int tp = 0;

		try {
			plugin.db.connect();
			// Reads the column at index 4 of the player's row; the other getters use indexes 3, 5
			// and 6 of the same SELECT.
			tp = plugin.db.getInt("SELECT * FROM timc_players WHERE playername = '"+pl.getName()+"'", 4);
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tp;
	}
	
	public static int getKarma(Player pl) {
		int karma = 0;

		try {
			plugin.db.connect();
			karma = plugin.db.getInt("SELECT * FROM timc_players WHERE playername = '"+pl.getName()+"'", 3);
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return karma;
	}

	public static int getKills(Player pl) {
		int kills = 0;

		try {
			plugin.db.connect();
			kills = plugin.db.getInt("SELECT * FROM timc_players WHERE playername = '"+pl.getName()+"'", 5);
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return kills;
	}

	public static int getDeaths(Player pl) {
		int deaths = 0;

		try {
			plugin.db.connect();
			deaths = plugin.db.getInt("SELECT * FROM timc_players WHERE playername = '"+pl.getName()+"'", 6);
			plugin.db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deaths;
	}

	public static void loadPlayers(){
		File file = new File("plugins/TIMC", "players.yml");
		// A missing file is created empty; if that fails, the plugin disables itself and returns
		// before any loading.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				System.out.println(plugin.prefix_c+" FileException: Can't load file players.yml!");
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				return;
			}
		}
		YamlConfiguration playersConfig = YamlConfiguration.loadConfiguration(file);
		// With copyDefaults set, the save writes any default values back into the file.
		playersConfig.options().copyDefaults(true);
		try {
			playersConfig.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void addPoint(Player pl, int apoints) {
		File file = new File("plugins/TIMC", "players.yml");
		// If players.yml does not exist, nothing is changed and no message is sent.
		if(file.exists()){
			YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
			// getPoints reloads the file from disk, so the sum uses the saved value, not the
			// in-memory config.
			int points = apoints + getPoints(pl);
			players.set("players."+pl.getName()+".points", points);
			
			pl.sendMessage(ChatColor.DARK_RED+plugin.prefix_p+" "+ChatColor.GOLD+ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.getPoints").replaceAll("%points", apoints+"")));
			
			try {
				players.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void remPoint(Player pl, int apoints) {
		File file = new File("plugins/TIMC", "players.yml");
		if(file.exists()){
			YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
			// Subtracting more points than the player has leaves 0, e.g. 4 minus 10 stores 0.
			int points = getPoints(pl) - apoints;
			if(points < 0) {
				points = 0;
			}
			players.set("players."+pl.getName()+".points", points);
			
			pl.sendMessage(ChatColor.DARK_RED+plugin.prefix_p+" "+ChatColor.GOLD+ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.getPoints").replaceAll("%points", apoints+"")));
			
			try {
				players.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int getPoints(Player pl) {
		File file = new File("plugins/TIMC", "players.yml");
		if(file.exists()){
			YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
			// Bukkit's getInt returns 0 for a player with no points entry yet.
			int points = players.getInt("players."+pl.getName()+".points");
			return points;
		}
		return 0;
	}

}
