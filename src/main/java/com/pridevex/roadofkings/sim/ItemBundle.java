/*
 * Holds a list of items together with a count. Static registries map names to items and to
 * template bundles, and generate draws random template copies for a type and merges them. Merging
 * moves everything from the other bundle into this one, then drops any unique items the inventory
 * already holds or that repeat within the bundle.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.SeededRandom;

import java.util.Iterator;

public class ItemBundle {
	public int count;
	public Array<Item> items;

	private static ObjectMap<String, Item> itemsByName = new ObjectMap<String, Item>();
	private static ObjectMap<String, Array<ItemBundle>> bundlesByName = new ObjectMap<String, Array<ItemBundle>>();

	public ItemBundle() {
		count = 0;
		items = new Array<Item>();
	}

	/**
	 * Each item is duplicated, so the new bundle shares no Item objects with the source list.
	 */
	public ItemBundle(int count, Array<Item> items) {
		this.count = count;
		this.items = new Array<Item>();
		for (Item item : items) {
			this.items.add(item.duplicate());
		}
	}

	public ItemBundle(ItemBundle other) {
		this(other.count, other.items);
	}

	public static void setRegistries(ObjectMap<String, Item> itemsByName, ObjectMap<String, Array<ItemBundle>> bundlesByName) {
		ItemBundle.itemsByName = itemsByName;
		ItemBundle.bundlesByName = bundlesByName;
	}

	/**
	 * Leaves other empty with a count of zero.
	 */
	public void merge(ItemBundle other) {
		this.items.addAll(other.items);
		other.items.clear();
		this.count += other.count;
		other.count = 0;
		removeOwnedUniques();
	}

	/**
	 * Keeps the first copy of each unique name that the inventory does not already hold; later
	 * copies and owned ones are removed. Non-unique items are left untouched.
	 */
	public void removeOwnedUniques() {
		Array<String> uniqueNames = new Array<String>();
		for (Iterator<Item> iter = items.iterator(); iter.hasNext();) {
			Item item = iter.next();
			if (item.jsGet_isUnique()) {
				if (RoadOfKings.instance.sim.inventory.hasItem(item.jsGet_name()) || uniqueNames.contains(item.jsGet_name(), false)) {
					iter.remove();
				} else {
					uniqueNames.add(item.jsGet_name());
				}
			}
		}
	}

	/**
	 * Merges count random copies of the templates registered under type. For count 2, two picks,
	 * which may be the same template, are merged and their counts summed. An unknown type or a
	 * count of zero gives an empty bundle.
	 */
	public static ItemBundle generate(String type, int count) {
		ItemBundle result = new ItemBundle();
		for (int i = 0; i < count; i++) {
			ItemBundle bundle = result;
			Array<ItemBundle> bundles = bundlesByName.get(type);
			if (bundles != null) {
				int index = SeededRandom.nextInRange(0, bundles.size - 1);
				bundle = new ItemBundle(bundles.get(index));
				if (result != null) {
					result.merge(bundle);
					bundle = result;
				}
			}
			result = bundle;
		}
		result.removeOwnedUniques();
		return result;
	}

}
