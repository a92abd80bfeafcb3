/*
 * Handles two player commands: /traitor spends one traitor pass during an arena's peace period and
 * sets the player's type to 1 in the config, while /t sends a chat line only to the traitors in
 * the sender's arena. Both read shared state on the TIMC instance: playersIngame, the peace-period
 * set, the role maps and the arena player slots.
 */
package de.minevik.timc;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TRAITOR_Command implements CommandExecutor {

	private TIMC plugin = null;
	
	public TRAITOR_Command(TIMC plugin) {
		this.plugin = plugin;
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel,
			String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.OnlyForPlayers")));
			return true;
		}
		Player p = (Player) sender;
		if(cmd.getName().equalsIgnoreCase("traitor")) {
			if(this.plugin.playersIngame.contains(p)) {
				// peacePeriod holds arena numbers as strings, so the int arena is turned into text
				// before the lookup.
				if(this.plugin.peacePeriod.contains(this.plugin.getArena(p)+"")) {
					// A second /traitor in the same peace period spends no second pass.
					if(plugin.playersUsedTP.contains(p)) {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.usedTraitorPass")));
					} else if(PlayerConfig.getTraitorPass(p) > 0) {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.usedTraitorPass")));
						// This is the only path that spends a pass: the player is recorded in
						// playersUsedTP and the config type is set to 1, and then one pass is
						// removed.
						plugin.playersUsedTP.add(p);
						this.plugin.getConfig().set("Players.type." + p.getName(), 1);
						PlayerConfig.remTraitorPass(p, 1);
						
					} else {
						p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoTraitorPasses")));
					}
				} else {
					p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.usedTraitorPassAtWrongTime")));
				}
			} else {
				p.sendMessage(ChatColor.DARK_RED + this.plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.usedTraitorPassWhileNotInGame")));
			}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("t")) {
			if(this.plugin.playersIngame.contains(p) && this.plugin.traitors.containsKey(p.getName())) {
				if(args.length > 0) {
					// Each word gets a trailing space, so the arguments hi and all give "hi all ".
					String message = "";
					for(int i=0;i < args.length ;i++) {
						message = message + args[i] + " ";
					}
					int arena = this.plugin.getArena(p);
					// Traitor chat: deliver the message to every traitor in the arena
					for(int i = 0; i < this.plugin.maxPlayers; i++) {
						if(this.plugin.players[arena][i] != null) {
							if(this.plugin.traitors.containsKey(this.plugin.players[arena][i].getName())) {
								this.plugin.players[arena][i].sendMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "[T] " + ChatColor.RESET + p.getName() + ": " + message);
							}
						}
					}
					return true;
				}
			}
		}
		// Unmatched cases, such as /t from a non-traitor or /t with no words, end here without any
		// reply.
		return true;
	}

}
