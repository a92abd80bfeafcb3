/*
 * Checks a PIN against a remote HTTP endpoint and against the server's own settings, and returns
 * whether verification passed. The verificate method appends the PIN as a query parameter and
 * reads the whole response. It then parses the first line as a status and a slot count separated
 * by a slash. Each failed check prints a German message prefixed with plugin.prefix_c and returns
 * false.
 */
package de.minevik.verification;

import de.minevik.timc.TIMC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class Verification {

	private TIMC plugin;
	/**
	 * verificate appends the PIN query to this field in place, so afterwards the field holds the
	 * last requested URL.
	 */
	private String URL = "http://verification.example/timv_version_checker.php";
	public Verification(TIMC plugin) {
		this.plugin = plugin;
	}
	
	public boolean verificate(String pin)
	{
		URL = URL + "?pin=" + pin;
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		BufferedReader connection = null;
		try
		{
			// openStream sends a GET request; a malformed URL and a failed connection both print
			// the same message and return false.
			connection = new BufferedReader(new InputStreamReader(new java.net.URL(URL).openStream()));
		}
		catch (MalformedURLException e) {
			System.out.println(plugin.prefix_c + " Deine Version konnte nicht verifiziert werden, da keine Verbindung zu unseren Servern hergestellt werden konnte. Bitte versuche es erneut.");
			return false;
		}
		catch (IOException e) {
			System.out.println(plugin.prefix_c + " Deine Version konnte nicht verifiziert werden, da keine Verbindung zu unseren Servern hergestellt werden konnte. Bitte versuche es erneut.");
			return false;
		}
		try {
			// Collects every response line, though only the first is used below.
			while ((line = connection.readLine()) != null)
	        	lines.add(line);
		} catch (IOException e) {
        	System.out.println(plugin.prefix_c + " Deine Version konnte nicht verifiziert werden, da keine Verbindung zu unseren Servern hergestellt werden konnte. Bitte versuche es erneut.");
			return false;
		}
		// First response line: "<status>/<maxSlots>"
		String websiteText = lines.get(0);
		// A first line of "true/20" splits into ["true", "20"], and index 1 is the slot count.
		String[] websiteTextArgs = websiteText.split("/");
		if (websiteTextArgs[0].equalsIgnoreCase("false"))
		{
			System.out.println(plugin.prefix_c + " Deine Version konnte nicht verifiziert werden, da der angegebene PIN nicht existiert. Bitte melde dich bei einem Teammitglied!");
			return false;
		}
		int maxSlots = plugin.getServer().getMaxPlayers();
		boolean onlineMode = plugin.getServer().getOnlineMode();
		// The check compares text, so "20" matches a maximum of 20 but "020" would not.
		if (!websiteTextArgs[1].equalsIgnoreCase(maxSlots+""))
		{
			System.out.println(plugin.prefix_c + " Deine Version konnte nicht verifiziert werden, da deinen angegeben maximale Slotzahl nicht mehr übereinstimmt. Bitte melde dich bei einem Teammitglied!");
			return false;
		}
		// This check runs after the slot check, so a slot mismatch is reported even when online
		// mode is also off.
		if (!onlineMode)
		{
			System.out.println(plugin.prefix_c + " Deine Version konnte nicht verifiziert werden, da du dich nicht an die vorgeschriebenen Regeln hälst. Du musst einen Server haben, der nur im Onlinemode zu erreichen ist!");
			return false;
		}
		return true;
	}

}
