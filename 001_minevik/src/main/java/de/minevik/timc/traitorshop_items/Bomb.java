package de.minevik.timc.traitorshop_items;

import de.minevik.timc.TIMC;
import de.minevik.timc.messages;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The bomb sold in the traitor shop: TNT named Tools.Bomb.
 */
public class Bomb {

	private TIMC plugin;

	public Bomb(TIMC plugin) {
		this.plugin = plugin;
	}

	/**
	 * 
	 * Creates the item
	 * 
	 */
	public ItemStack getItem(int amount) {
		ItemStack i = new ItemStack(46, amount);
		ItemMeta im = i.getItemMeta();
		im.setDisplayName(ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.Bomb")));
		i.setItemMeta(im);
		return i;
	}

}
