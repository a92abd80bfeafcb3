// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.command;

/** A command named in a plugin.yml; it runs its executor. */
public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String name, String usage) {
		super(name, usage);
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
