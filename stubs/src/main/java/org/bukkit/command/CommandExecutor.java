// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
