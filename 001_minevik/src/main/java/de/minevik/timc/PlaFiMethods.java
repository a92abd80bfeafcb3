/*
 * Keeps per-player karma and traitor-pass counters in a YAML file named after the player under
 * plugins/LittleHelper/Players. Each call reloads that file, so nothing is cached in memory. Every
 * change is one read, adjust and save cycle, and the getters only read.
 */
package de.minevik.timc;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlaFiMethods
{
	/**
	 * Every method reassigns this before using it, so no value carries over between calls.
	 */
	static File PlayerFile;

	public static void addKarma(Player pl, int akarma)
	{
		PlayerFile = new File("plugins/LittleHelper/Players", pl.getName()+".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		
		// A missing key reads as 200, so adding 15 to a new player stores 215. If the save fails,
		// only a message is printed and the change is lost.
		PlaFi.addDefault("TIMC.Karma", 200);
		int karma = PlaFi.getInt("TIMC.Karma");
		int newKarma = karma + akarma;
		PlaFi.set("TIMC.Karma", newKarma);
		try {
			PlaFi.save(PlayerFile);
		} catch (Exception e) {
			System.out.println("Die Karma Datei von "+pl.getName()+" konnte nicht gespeichert werden!");
		}
	}
	public static void remKarma(Player pl, int akarma)
	{
		PlayerFile = new File("plugins/LittleHelper/Players", pl.getName()+".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		
		PlaFi.addDefault("TIMC.Karma", 200);
		int karma = PlaFi.getInt("TIMC.Karma");
		// Starting from the default 200, removing 15 stores 185. Nothing limits how low the result
		// can go.
		int newKarma = karma - akarma;
		PlaFi.set("TIMC.Karma", newKarma);
		try {
			PlaFi.save(PlayerFile);
		} catch (Exception e) {
			System.out.println("Die Karma Datei von "+pl.getName()+" konnte nicht gespeichert werden!");
		}
	}
	
	public static void addTraitorPass(Player pl, int anzahl)
	{
		PlayerFile = new File("plugins/LittleHelper/Players", pl.getName()+".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// Passes start from 0, not 200, so a first grant of 2 stores 2.
		PlaFi.addDefault("TIMC.TraitorPasses", 0);
		int passes = PlaFi.getInt("TIMC.TraitorPasses");
		int newPasses = passes + anzahl;
		PlaFi.set("TIMC.TraitorPasses", newPasses);
		try {
			PlaFi.save(PlayerFile);
		} catch (Exception e) {
			System.out.println("Die Karma Datei von "+pl.getName()+" konnte nicht gespeichert werden!");
		}
	}
	
	public static void remTraitorPass(Player pl, int anzahl)
	{
		PlayerFile = new File("plugins/LittleHelper/Players", pl.getName()+".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		PlaFi.addDefault("TIMC.TraitorPasses", 0);
		int passes = PlaFi.getInt("TIMC.TraitorPasses");
		int newPasses = passes - anzahl;
		PlaFi.set("TIMC.TraitorPasses", newPasses);
		try {
			PlaFi.save(PlayerFile);
		} catch (Exception e) {
			System.out.println("Die Karma Datei von "+pl.getName()+" konnte nicht gespeichert werden!");
		}
	}
	
	public static int getTraitorPass( Player pl)
	{
		PlayerFile = new File("plugins/LittleHelper/Players", pl.getName()+".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// This reads without registering a default, and it never writes the file.
		int anzahl = PlaFi.getInt("TIMC.TraitorPasses");
		return anzahl;
	}
	
	public static int getKarma( Player pl)
	{
		PlayerFile = new File("plugins/LittleHelper/Players", pl.getName()+".yml");
		YamlConfiguration PlaFi = YamlConfiguration.loadConfiguration(PlayerFile);
		// A player without a stored value reads 200, the karma the write methods start from.
		PlaFi.addDefault("TIMC.Karma", 200);
		int anzahl = PlaFi.getInt("TIMC.Karma");
		return anzahl;
	}
}
