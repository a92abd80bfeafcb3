/*
 * Lets a wooden pressure plate placed from a stack named with the PressureExplosion message go
 * down and records its location, and stops players listed as in game, alive or dead, from placing
 * any other block. getItem builds a stack carrying that same translated name, which onPlayerPlace
 * checks against the item in hand.
 */
package de.minevik.timc.traitorshop_items;

import de.minevik.timc.TIMC;
import de.minevik.timc.messages;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PressureExplosion implements Listener {

	private List<Location> pressureExplosions = new ArrayList<Location>();
	private TIMC plugin;	
	
	public PressureExplosion(TIMC plugin) {
		this.plugin = plugin;
	}
	
	public ItemStack rename(ItemStack item, String name) {
		ItemMeta im = item.getItemMeta();
		im.setDisplayName(name);
		item.setItemMeta(im);
		return item;		
	}
	
	/**
	 * 
	 * Creates the item
	 * 
	 */
	public ItemStack getItem(int amount) {
		ItemStack i = new ItemStack(70, amount);
		rename(i, ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.PressureExplosion")));
		return i;
	}
	
	
	/**
	 * HIGHEST priority runs after lower-priority listeners, so the cancel flag set here overrides
	 * theirs.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerPlace(BlockPlaceEvent event) {
		Block block = event.getBlock();
		
		if (block.getType() == Material.WOOD_PLATE) {
			if(event.getPlayer().getItemInHand().getType() == Material.WOOD_PLATE) {
				ItemStack item = event.getPlayer().getItemInHand();
				if (item != null) {
					ItemMeta im = item.getItemMeta();
					// Both sides use translated color codes and are compared ignoring case, so a
					// stack from getItem matches.
					if (im != null && ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.PressureExplosion")).equalsIgnoreCase(im.getDisplayName())) {
						pressureExplosions.add(block.getLocation());
						// Uncancels placements that earlier listeners may have cancelled, and the
						// return skips the in-game block ban below.
						event.setCancelled(false);
						return;
					}
				}
				}
			}
			

		//Sonst duerfen Spieler im Spiel keine Bloecke setzen.
		if(plugin.playersIngame.contains(event.getPlayer())||plugin.playersIngameDead.contains(event.getPlayer())) {
			event.setCancelled(true);
		}
	}
	
}
