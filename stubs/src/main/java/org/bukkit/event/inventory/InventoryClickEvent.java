// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click on raw slot n of the open view: the open inventory's slots first, then the clicker's own. */
public class InventoryClickEvent extends Event implements Cancellable {
	private final HumanEntity whoClicked;
	private final int rawSlot;
	private final int slot;
	private final ItemStack currentItem;

	public InventoryClickEvent(HumanEntity whoClicked, int rawSlot) {
		this.whoClicked = whoClicked;
		this.rawSlot = rawSlot;
		Inventory top = whoClicked.getOpenInventory();
		int topSize = top == null ? 0 : top.getSize();
		this.slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
		this.currentItem = rawSlot < topSize ? top.getItem(slot) : whoClicked.getInventory().getItem(slot);
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getCurrentItem() {
		return currentItem;
	}
}
