/*
 * Handles the shop command and opens the traitor shop only for a player whose name is a key in
 * plugin.traitors. Senders that are not players get an error message, and other players get no
 * reply.
 */
package de.minevik.timc;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SHOP_Command implements CommandExecutor {
	
	private TIMC plugin;
	private Traitorshop shop;
	
	public SHOP_Command(TIMC instance) {
		this.plugin = instance;
		// Reads plugin.shop once at construction, so the shop must be set on the plugin before
		// this executor is created.
		this.shop = plugin.shop;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {		
		if(!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.OnlyForPlayers")));
			return true;
		}
		
		Player p = (Player) sender;
		
		if (plugin.traitors.containsKey(p.getName())) {		
			shop.openShop(p);
		}
		
		// Returns true on every path, so the server never shows the command's usage text.
		return true;
	}
}
