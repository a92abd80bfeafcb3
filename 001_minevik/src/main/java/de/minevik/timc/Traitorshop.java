/*
 * Runs a one-row traitor shop. openShop builds a fresh 9-slot inventory holding a creeper arrow
 * and a bomb, opens it and records the player's name in openInvs. The click handler sells only to
 * names that are in both openInvs and plugin.traitors, and takes the price from plugin.pc points.
 * Closing the inventory, a kick or a quit each go through closeShop, which drops the name so later
 * clicks are no longer handled as purchases.
 */
package de.minevik.timc;

import de.minevik.timc.traitorshop_items.Bomb;
import de.minevik.timc.traitorshop_items.CreeperArrow;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Traitorshop implements Listener {
	
	private TIMC plugin;
	private Inventory shop;
	/**
	 * Names of players who have the shop open. A name added by two openShop calls needs two
	 * removals, because remove drops only one entry.
	 */
	private ArrayList<String> openInvs = new ArrayList<String>();
	private CreeperArrow creeperarrow;
	private Bomb bomb;
	public Traitorshop(TIMC plugin) {
		this.plugin = plugin;
		creeperarrow = new CreeperArrow(plugin);
		bomb = new Bomb(plugin);
	}
	
	public void openShop(Player p){
		// The shop field is rebuilt on every call, so it holds the latest opener's inventory. Its
		// title is the Tools.ShopName text with & codes turned into colours.
		shop = Bukkit.createInventory(null, 9, ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.ShopName")));
		ItemStack creeperarrow = this.creeperarrow.getItem(1);
		ItemStack bomb = this.bomb.getItem(1);
		shop.setItem(0, creeperarrow);
		shop.setItem(1, bomb);		
		openInvs.add(p.getName());
		p.openInventory(shop);
	}
	
	public void closeShop(Player p){
		p.closeInventory();
		openInvs.remove(p.getName());
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event){
		if(event.getPlayer() instanceof Player){
			Player p = (Player) event.getPlayer();
			if(openInvs.contains(p.getName()))
				closeShop(p);
		}
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent event){
		if(openInvs.contains(event.getPlayer().getName()))
			closeShop(event.getPlayer());
	}
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event){
		if(openInvs.contains(event.getPlayer().getName()))
			closeShop(event.getPlayer());
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent event){
		Player p = (Player) event.getWhoClicked();
		// A click from a player missing from plugin.traitors or openInvs falls through untouched
		// and is not cancelled.
		if(event.getSlot() == event.getRawSlot() && plugin.traitors.containsKey(p.getName()) && openInvs.contains(p.getName())){
			ItemStack item = event.getCurrentItem();
			if(item != null){
				ItemMeta im = item.getItemMeta();
				if(im != null){
					// Items are told apart only by display name, compared case-insensitively with
					// the configured Tools text, so editing that text in the language file changes
					// what matches. An item without a name matches neither.
					if(ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.Bomb")).equalsIgnoreCase(im.getDisplayName())){
						// The bomb costs 3 points. With exactly 3 the check passes and remPoint
						// leaves 0. The item from getItem(4) is added before the points are taken.
						// The click is cancelled in both branches, so the display item stays in
						// the shop.
						if(plugin.pc.getPoints(p) >= 3){
							p.getInventory().addItem(new ItemStack(bomb.getItem(4)));
							p.updateInventory();
							event.setCancelled(true);
							plugin.pc.remPoint(p, 3);
						} else {
							p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NotEnoughPoints")));
							event.setCancelled(true);
						}
					} else if(ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.CreeperArrow")).equalsIgnoreCase(im.getDisplayName())){
						// Same flow as the bomb, at 2 points. With 1 point only the error message
						// is sent.
						if(plugin.pc.getPoints(p) >= 2){
							p.getInventory().addItem(creeperarrow.getItem(4));
							p.updateInventory();
							event.setCancelled(true);
							plugin.pc.remPoint(p, 2);
						} else {
							p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NotEnoughPoints")));
							event.setCancelled(true);
						}
					}							
				}
			}
		}		
	}
	
}
