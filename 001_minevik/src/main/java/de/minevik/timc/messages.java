/*
 * Writes the plugin's German and English chat texts to YAML files under plugins/TIMC/messages, and
 * serves lookups from whichever file TIMC.language names. Each loader makes sure its file exists,
 * registers a default for every key and saves, so only keys missing from the file are added.
 * getMessage is static and rereads the language file on each call. It returns the raw string with
 * its & colour codes and %-placeholders untouched. A loader must have run, or the file must
 * already exist, before lookups return texts instead of the missing-file notice.
 */
package de.minevik.timc;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public class messages {
	
	/**
	 * Set on construction. Both loaders are instance methods, so it is assigned before either can
	 * read plugin.prefix_c or disable the plugin.
	 */
	public static TIMC plugin;
	
	public messages(TIMC plugin){
		messages.plugin = plugin;
	}
	
	File file;
	
	/**
	 * Writes the German defaults to plugins/TIMC/messages/de_DE.yml, a path relative to the
	 * server's working directory. The messages folder must already exist: createNewFile does not
	 * create parent directories and throws IOException, which disables the plugin and returns
	 * before anything is written.
	 */
	public void loadMessagesDE(){
		
		File file = new File("plugins/TIMC/messages", "de_DE.yml");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				System.out.println(plugin.prefix_c + " FileException: Can't load file messages/de_DE.yml!");
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				return;
			}
		}
		
		// A newly created file loads as an empty configuration. An existing one keeps whatever
		// texts it already holds.
		YamlConfiguration messagesDE = YamlConfiguration.loadConfiguration(file);
		
		// Errors
		messagesDE.addDefault("Errors.SaveKarmaFile", "Die Karma Datei von %player konnte nicht gespeichert werden!");
		messagesDE.addDefault("Errors.SaveTraitorFile", "Die Traitor Pass Datei von %player konnte nicht gespeichert werden!");
		messagesDE.addDefault("Errors.OnlyForPlayers", "Dieser Befehl ist nur f\u00fcr Spieler!");
		messagesDE.addDefault("Errors.NeedArguments", "Alle TIMC-Befehle ben\u00f6tigen mindestens ein Argument.");
		messagesDE.addDefault("Errors.NoPermission", "Du hast keine Erlaubnis diesen Befehl zu benutzen.");
		messagesDE.addDefault("Errors.Full", "Dieses Spiel ist voll.");
		messagesDE.addDefault("Errors.AlreadyIngame", "Du bist bereits einem Spiel beigetreten.");
		messagesDE.addDefault("Errors.RunningGame", "Dieses Spiel l\u00e4uft bereits!");
		messagesDE.addDefault("Errors.closed", "Diese Arena ist gesperrt!");
		messagesDE.addDefault("Errors.TesterFull", "Dieser Terroristentester wird bereits benutzt!");
		messagesDE.addDefault("Errors.TesterDead", "Du bist schon tot!");
		messagesDE.addDefault("Errors.TesterTooEarly", "Du kannst den Terroristentester erst sp\u00e4ter benutzen!");
		messagesDE.addDefault("Errors.UsedEnderChest", "Diese Kiste ist noch verschlossen!");
		messagesDE.addDefault("Errors.NoTraitorPasses", "Du hast keine Traitorp\u00e4sse mehr.");
		messagesDE.addDefault("Errors.usedTraitorPassAtWrongTime", "Jetzt kannst du keine Traitorp\u00e4sse benutzen!");
		messagesDE.addDefault("Errors.usedTraitorPassWhileNotInGame", "Du kannst diesen Befehl nur nutzen, wenn du einem Spiel beigetreten bist.");
		messagesDE.addDefault("Errors.UsedTraitorPassButNoTraitor", "Du konntest in diesem Spiel leider kein Terrorist werden. Dir wurde dein Traitorpass wieder hinzugef\u00fcgt.");
		messagesDE.addDefault("Errors.CommandsNotAllowed", "W\u00e4hrend eines Spieles kannst du keine Befehle benutzen!");
		messagesDE.addDefault("Errors.IllegalInteger", "Eine Arenanamen darf nur aus den Ziffern 0-9 bestehen. (Bsp. 1)");
		messagesDE.addDefault("Errors.NotEnoughPoints", "Du hast nicht gen\u00fcgend Punkte um dir dieses Item zu kaufen.");
		messagesDE.addDefault("Errors.NewVersion", "Trouble in Minecraft wurde geupdated. Bitte lade dir die neue Version herrunter!");
		messagesDE.addDefault("Errors.UpdateNote", "Update Ingame einfach mit /timc update");
		
		// Arena
		messagesDE.addDefault("Arena.Stopped", "Das Spiel wurde gestoppt!");
		messagesDE.addDefault("Arena.Started", "Das Spiel wurde gestartet!");
		messagesDE.addDefault("Arena.Left", "Du hast die Arena %arena erfolgreich verlassen!");
		messagesDE.addDefault("Arena.Join", "%player ist dem Spiel beigetreten! (%plAmount/%maxPl)");
		messagesDE.addDefault("Arena.WinnerInnocents", "Die Unschuldigen haben das Spiel gewonnen!");
		messagesDE.addDefault("Arena.WinnerTraitors", "Die Terroristen haben das Spiel gewonnen!");
		messagesDE.addDefault("Arena.Restart", "Die Arena startet in 20 Sekunden neu!");
		messagesDE.addDefault("Arena.RestartNow", "Die Arena wird nun neugestartet!");
		messagesDE.addDefault("Arena.Countdown", "Noch %seconds Sekunden bis das Spiel beginnt!");
		messagesDE.addDefault("Arena.CountdownNow", "Das Spiel beginnt JETZT!");
		messagesDE.addDefault("Arena.Start30", "Noch 30 Sekunden herrscht hier Frieden! Beeilt euch!");
		messagesDE.addDefault("Arena.EndPeacePeriod", "Nun herrscht kein Frieden mehr. K\u00e4mpft um euer Leben!");
		messagesDE.addDefault("Arena.YouTraitor", "Du bist ein Terrorist!");
		messagesDE.addDefault("Arena.YouTraitor2", "Versichere dich vor einem Mord, ob du es nicht mit einem Gruppenmitglied zu tun hast!");
		messagesDE.addDefault("Arena.YouDetective", "Du bist der Detektiv!");
		messagesDE.addDefault("Arena.DetectiveAll", "%player ist der Detektiv!");
		messagesDE.addDefault("Arena.YouInnocent", "Du bist ein Unschuldiger!");
		messagesDE.addDefault("Arena.YouInnocent2", "Finde alle Terroristen und t\u00f6te sie!");
		messagesDE.addDefault("Arena.TesterJoin", "%player hat den Terroristentester betreten!");
		messagesDE.addDefault("Arena.TesterTraitor", "%player ist ein Terrorist!");
		messagesDE.addDefault("Arena.TesterInnocent", "%player ist unschuldig!");
		messagesDE.addDefault("Arena.PlayerLeft", "%player hat das Spiel verlassen!");
		messagesDE.addDefault("Arena.DeadPlayerDetect", "%player war ein %type");
		messagesDE.addDefault("Arena.DeadPlayerKilledBy", "Er wurde get\u00f6tet von %killer");
		messagesDE.addDefault("Arena.PlayerDead", "Ein Spieler ist gestorben. Es leben (lebt) noch %alivePlayers Spieler.");
		messagesDE.addDefault("Arena.usedTraitorPass", "Du hast einen Traitorpass benutzt. Deine Wahrscheinlichkeit ein Terrorist zu werden ist angestiegen.");
		messagesDE.addDefault("Arena.FlyNow", "Du kannst nun fliegen.");
		messagesDE.addDefault("Arena.getPoints", "Du hast %points Punkte bekommen.");
		messagesDE.addDefault("Arena.statsTP", "Traitorp\u00e4sse: %tp");
		messagesDE.addDefault("Arena.statsKarma", "Karma: %karma");
		
		// Tools
		messagesDE.addDefault("Tools.Detectivstick", "Detektivstab");
		messagesDE.addDefault("Tools.ShopName", "Waffenkammer");
		messagesDE.addDefault("Tools.Bomb", "Bombe");
		messagesDE.addDefault("Tools.CreeperArrow", "Creeperpfeil");
		messagesDE.addDefault("Tools.PressureExplosion", "DruckExplosion");
		
		
		
		
		// copyDefaults makes save write every default whose key is absent from the file while
		// keeping values already present. A key added here reaches existing files on the next load
		// without overwriting edited translations.
		messagesDE.options().copyDefaults(true);
		try {
			// A failed save is only printed and the plugin keeps running. getMessage then returns
			// null for every key the file still lacks.
			messagesDE.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * English counterpart of loadMessagesDE, with the same keys, written to en_EN.yml under the
	 * same rules. Running both loaders yields two independent files.
	 */
	public void loadMessagesEN(){
		
		File file = new File("plugins/TIMC/messages", "en_EN.yml");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				System.out.println(plugin.prefix_c + " FileException: Can't load file messages/en_EN.yml!");
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				return;
			}
		}
		
		YamlConfiguration messagesEN = YamlConfiguration.loadConfiguration(file);
		// The header is written as a comment at the top of the YAML file on save. The German file
		// gets none.
		messagesEN.options().header("If you find errors, I will correct them. Please contact me.");
		
		//Errors
		messagesEN.addDefault("Errors.SaveKarmaFile", "Can't save Karmafile of %player!");
		messagesEN.addDefault("Errors.SaveTraitorFile", "Can't save Traitorpassfile of %player!");
		messagesEN.addDefault("Errors.OnlyForPlayers", "Thsi command is only for players!");
		messagesEN.addDefault("Errors.NeedArguments", " All TIMC commands using arguments:");
		messagesEN.addDefault("Errors.NoPermission", "You don't have permission for this command.");
		messagesEN.addDefault("Errors.Full", "This arena is full.");
		messagesEN.addDefault("Errors.AlreadyIngame", "You are already ingame.");
		messagesEN.addDefault("Errors.RunningGame", "This arena is already ingame!");
		messagesEN.addDefault("Errors.closed", "This arena is closed for a while!");
		messagesEN.addDefault("Errors.TesterFull", "This traitortester is currently used!");
		messagesEN.addDefault("Errors.TesterDead", "You are already dead!");
		messagesEN.addDefault("Errors.TesterTooEarly", "You are too early to test yourself. Come back later.!");
		messagesEN.addDefault("Errors.UsedEnderChest", "This chest is locked at the moment. Come back later!");
		messagesEN.addDefault("Errors.NoTraitorPasses", "You don't have any traitorpasses at the moment.");
		messagesEN.addDefault("Errors.usedTraitorPassAtWrongTime", "At the moment you can't use traitorpasses!");
		messagesEN.addDefault("Errors.usedTraitorPassWhileNotInGame", "This command is only for ingame players.");
		messagesEN.addDefault("Errors.UsedTraitorPassButNoTraitor", "In this game you aren't a traitor. We added one traitorpass to you..");
		messagesEN.addDefault("Errors.CommandsNotAllowed", "You aren't allowd to use commands while ingame!");
		messagesEN.addDefault("Errors.IllegalInteger", "The arenaname can only contains numbers (ex. 1)");
		messagesEN.addDefault("Errors.NotEnoughPoints", "You don't have enough traitorpoint to buy that item.");
		messagesEN.addDefault("Errors.NewVersion", "Trouble in Minecraft has been updated! Please download new Version.");
		messagesEN.addDefault("Errors.UpdateNote", "Update with /timc update");
		
		//Arena
		messagesEN.addDefault("Arena.Stopped", "Game stopped!");
		messagesEN.addDefault("Arena.Started", "Game started!");
		messagesEN.addDefault("Arena.Left", "You left the arena %arena successfully!");
		messagesEN.addDefault("Arena.Join", "%player has joined the game! (%plAmount/%maxPl)");
		messagesEN.addDefault("Arena.WinnerInnocents", "The innocents won the game!");
		messagesEN.addDefault("Arena.WinnerTraitors", "The traitors won the game!");
		messagesEN.addDefault("Arena.Restart", "Restarting in 20 seconds!");
		messagesEN.addDefault("Arena.RestartNow", "Restarting now!");
		messagesEN.addDefault("Arena.Countdown", "The game starts in %seconds seconds");
		messagesEN.addDefault("Arena.CountdownNow", "The game starts NOW");
		messagesEN.addDefault("Arena.Start30", "You are in the next 30 seconds save. Hurry up!");
		messagesEN.addDefault("Arena.EndPeacePeriod", "Anybody can attack you now. Watch out!");
		messagesEN.addDefault("Arena.YouTraitor", "You are a traitor");
		messagesEN.addDefault("Arena.YouTraitor2", "Find the innocents and kill them.");
		messagesEN.addDefault("Arena.YouDetective", "You are the detective!");
		messagesEN.addDefault("Arena.DetectiveAll", "%player is a detective!");
		messagesEN.addDefault("Arena.YouInnocent", "You are innocent!");
		messagesEN.addDefault("Arena.YouInnocent2", "Find all traitors and kill them!");
		messagesEN.addDefault("Arena.TesterJoin", "%player has joined the traitortester!");
		messagesEN.addDefault("Arena.TesterTraitor", "%player is a traitor! We prefer to kill.");
		messagesEN.addDefault("Arena.TesterInnocent", "%player is innocent!");
		messagesEN.addDefault("Arena.PlayerLeft", "%player has left the game!");
		messagesEN.addDefault("Arena.DeadPlayerDetect", "%player is a %type");
		messagesEN.addDefault("Arena.DeadPlayerKilledBy", "He was killed by %killer");
		messagesEN.addDefault("Arena.PlayerDead", "A player died. %alivePlayers players remain.");
		messagesEN.addDefault("Arena.usedTraitorPass", "You used a traitorpass.");
		messagesEN.addDefault("Arena.FlyNow", "You can fly now.");
		messagesEN.addDefault("Arena.getPoints", "You get %points points.");
		messagesEN.addDefault("Arena.statsTP", "Traitorpasses: %tp");
		messagesEN.addDefault("Arena.statsKarma", "Karma: %karma");
		
		// Tools
		messagesEN.addDefault("Tools.Detectivstick", "detectivstick");
		messagesEN.addDefault("Tools.ShopName", "weaponshop");
		messagesEN.addDefault("Tools.Bomb", "bomb");
		messagesEN.addDefault("Tools.CreeperArrow", "creeperarrow");
		messagesEN.addDefault("Tools.PressureExplosion", "pressureexplosion");
		

		messagesEN.options().copyDefaults(true);
		try {
			messagesEN.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Resolves to the same folder the loaders write and picks the file named by TIMC.language plus
	 * .yml. Only a language of de_DE or en_EN matches a file produced above. The file is parsed
	 * from disk on every call, so edits apply without a reload, at the cost of one full YAML read
	 * per message. Traitorshop's click handler can make up to three such reads per click: both
	 * item names and then the error text.
	 */
	public static String getMessage(String path){
		File file = new File("plugins/TIMC", "messages/" + TIMC.language + ".yml");
		if(file.exists()){
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			// getString yields null when the key is absent, so a file lacking a key passes null on
			// to the caller.
			return config.getString(path);
		} else {
			// While the file is missing, every path returns this same notice, including the shop
			// title and both item names.
			return ChatColor.RED + "" + ChatColor.BOLD + "This languagefile couldn't be find anywhere.";
		}
	}

}
