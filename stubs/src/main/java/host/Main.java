// Stand-in for a Bukkit server's start: runs the plug-in jars it is given.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * java -jar stubs-1.0-server.jar PLUGIN.jar...: loads and enables the jars, ticks 20 times a second and
 * reads console lines: join NAME, quit NAME, op NAME, NAME /command args, NAME text, or a console
 * command. End of input stops the server.
 */
public class Main {
	private static final String END = new String("end of input");

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		for (String jar : args) {
			server.getPluginManager().loadPlugin(new File(jar));
		}
		for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
			server.getPluginManager().enablePlugin(plugin);
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line = lines.poll(); line != null; line = lines.poll()) {
				if (line == END) {
					for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
						server.getPluginManager().disablePlugin(plugin);
					}
					return;
				}
				handle(server, line.trim());
			}
			server.getScheduler().tick(1);
			Thread.sleep(50);
		}
	}

	private static void handle(Server server, String line) {
		String[] words = line.split(" +", 2);
		String rest = words.length > 1 ? words[1] : "";
		Player player = server.getPlayer(words[0]);
		if (line.isEmpty()) {
			return;
		} else if (words[0].equals("join")) {
			server.join(rest);
		} else if (words[0].equals("op")) {
			server.op(rest);
		} else if (words[0].equals("quit")) {
			if (server.getPlayer(rest) == null) {
				System.out.println(rest + " is not online");
			} else {
				server.quit(server.getPlayer(rest));
			}
		} else if (player != null && !rest.isEmpty()) {
			player.chat(rest);
		} else {
			server.dispatchCommand(server.getConsoleSender(), line);
		}
	}
}
