/*
 * Orders items by archetype, then by name using String.compareTo, which is case-sensitive, so
 * items of one archetype stay together.
 */
package com.pridevex.roadofkings.ui.popups;

import com.pridevex.roadofkings.sim.Item;

import java.util.Comparator;

class ItemComparator implements Comparator<Item> {
	final InventoryPopup popup;

	ItemComparator(InventoryPopup popup) {
		this.popup = popup;
	}

	@Override
	public int compare(Item item1, Item item2) {
		int result = item1.getArchetype().compareTo(item2.getArchetype());
		if (result == 0) {
			result = item1.jsGet_name().compareTo(item2.jsGet_name());
		}
		return result;
	}
}
