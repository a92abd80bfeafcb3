// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots of item stacks; each added stack takes the first empty slot. */
public class Inventory {
	private final String title;
	private final ItemStack[] contents;

	public Inventory(int size, String title) {
		this.title = title;
		this.contents = new ItemStack[size];
	}

	public int getSize() {
		return contents.length;
	}

	public String getTitle() {
		return title;
	}

	public ItemStack getItem(int index) {
		return contents[index];
	}

	public void setItem(int index, ItemStack item) {
		contents[index] = item;
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public void clear() {
		java.util.Arrays.fill(contents, null);
	}

	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int i = 0; i < contents.length; i++) {
				if (contents[i] == null) {
					contents[i] = new ItemStack(item);
					break;
				}
			}
		}
	}

	public boolean contains(Material type) {
		for (ItemStack item : contents) {
			if (item != null && item.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/** True when a stack equals item, its amount included. */
	public boolean contains(ItemStack item) {
		for (ItemStack stack : contents) {
			if (item.equals(stack)) {
				return true;
			}
		}
		return false;
	}

	/** Removes every stack of this item id. */
	public void remove(int typeId) {
		for (int i = 0; i < contents.length; i++) {
			if (contents[i] != null && contents[i].getTypeId() == typeId) {
				contents[i] = null;
			}
		}
	}
}
