/*
 * Handles /traitor, which lets a player in a game spend one traitor pass during the arena's peace
 * period to be marked as type 1 in the plugin config. It checks, in order, that the sender is a
 * player, that it is in playersIngame and that its arena is in peacePeriod, and answers each
 * failure with its own message. It always returns true, so Bukkit never shows the usage text.
 */
package de.minevik.timc;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TRAITOR_Command implements CommandExecutor {

	
	private TIMC plugin;
	
	public TRAITOR_Command(TIMC timc) {
		
		this.plugin = timc;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + plugin.prefix_p + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.OnlyForPlayers")));
			return true;
		}
		
		Player p = (Player) sender;
		if(plugin.playersIngame.contains(p)) {
			// peacePeriod stores arena ids as strings, so the int from getArena is turned into a
			// string before the lookup.
			if(plugin.peacePeriod.contains(plugin.getArena(p)+"")) {
				// A second /traitor in the same peace period spends no second pass.
				if(plugin.playersUsedTP.contains(p)) {
					p.sendMessage(ChatColor.RED + plugin.prefix_p + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.usedTraitorPass")));
				} else if(PlayerConfig.getTraitorPass(p) > 0) {
					p.sendMessage(ChatColor.RED + plugin.prefix_p + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.usedTraitorPass")));
					plugin.playersUsedTP.add(p);
					// The type is only set in the loaded config; nothing here saves it. Because
					// the player was added to playersUsedTP first, a repeat call takes the branch
					// above.
					plugin.getConfig().set("Players.type."+p.getName(), 1);
					PlayerConfig.remTraitorPass(p, 1);
				} else {
					p.sendMessage(ChatColor.RED + plugin.prefix_p + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoTraitorPasses")));
				}
			} else {
				p.sendMessage(ChatColor.RED + plugin.prefix_p + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.usedTraitorPassAtWrongTime")));
			}
		} else {
			p.sendMessage(ChatColor.RED + plugin.prefix_p + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.usedTraitorPassWhileNotInGame")));
		}
		return true;
	}
}
