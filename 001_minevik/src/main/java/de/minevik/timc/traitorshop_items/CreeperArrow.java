package de.minevik.timc.traitorshop_items;

import de.minevik.timc.TIMC;
import de.minevik.timc.messages;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CreeperArrow implements Listener {
	
	/**
	 * Entity IDs of arrows shot by a traitor who held at least one item of type 383. When one of
	 * these hits, a creeper spawns where the arrow is and the arrow leaves the list.
	 */
	private List<Integer> creeperArrows = new ArrayList<Integer>();
	/**
	 * Entity IDs of the creepers spawned by those hits, until they explode.
	 */
	private List<Integer> creepers = new ArrayList<Integer>();
	private TIMC plugin;
	
	public CreeperArrow(TIMC plugin) {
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
		ItemStack i = new ItemStack(383, amount, (short) 50);
		rename(i, ChatColor.translateAlternateColorCodes('&', messages.getMessage("Tools.CreeperArrow")));
		return i;
	}
	
	@EventHandler
	public void onProjectileHit(ProjectileHitEvent event) {
		Entity target = event.getEntity();
		if (target instanceof Arrow) {
			if (creeperArrows.contains(target.getEntityId())) {
				Arrow arrow = (Arrow) target;
				Location creeperLoc = arrow.getLocation();
				Entity mob = creeperLoc.getWorld().spawnEntity(creeperLoc, EntityType.CREEPER);
				creepers.add(mob.getEntityId());
				creeperArrows.remove((Integer) target.getEntityId());
			}
		}
	}
		
	@EventHandler
	public void onPlayerUseBow(EntityShootBowEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity instanceof Player) {
			Player p = (Player) entity;
			if (plugin.traitors.containsKey(p.getName())) {
				// Each shot uses up one item. Example: 3 items spread over two stacks; remove(383)
				// clears both stacks, then a single stack of 2 is added back. With 1 item, nothing
				// is added back.
				if (getCreeperArrows(p) >= 1) {
					int arrows = getCreeperArrows(p) - 1;
					p.getInventory().remove(383);
					if (!(arrows == 0)) {
						p.getInventory().addItem(new ItemStack(getItem(arrows)));
					}
					creeperArrows.add(event.getProjectile().getEntityId());
					p.updateInventory();
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			// Right-clicking a block while holding item 383 is cancelled, so its normal block use
			// never happens.
			if (event.getPlayer().getItemInHand().getTypeId() == 383) {
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onExplosionPrime(ExplosionPrimeEvent event) {
		Entity target = event.getEntity();
		if (target instanceof Creeper && creepers.remove((Integer) target.getEntityId())) {
			Creeper creeper = (Creeper) target;
			// A creeper arrow's creeper explodes with power 3, setting no fire and breaking no
			// blocks, and is gone with it; other creepers explode as usual.
			event.setCancelled(true);
			creeper.getLocation().getWorld().createExplosion(creeper.getLocation().getX(), creeper.getLocation().getY(), creeper.getLocation().getZ(), 3, false, false);
			creeper.remove();
		}
	}
	
	/**
	 * Sums item 383 across all stacks and skips empty slots. Returns 0 when there are none.
	 */
	private int getCreeperArrows(Player p) {
		Inventory inventory = p.getInventory();
		ItemStack[] inv = inventory.getContents();
		
		//Schaue nun alle Items durch.
		int amount = 0;
		for (ItemStack is : inv) {
			if (is != null) {
				if (is.getTypeId() == 383) {
					amount = amount + is.getAmount();
				}
			}
		}
		
		return amount;
		
	}
	
}
