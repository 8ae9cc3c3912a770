/*
 * Keeps the party's item stacks in one list, merged by name, and checks weight against a capacity.
 * Every add or remove sends INVENTORY_CHANGED to the game after the list has changed, so listeners
 * read the new contents. writeItems saves the list as item elements. readItems rebuilds it through
 * the sim's newObject, the same way duplicated items are made.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Array.ArrayIterator;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Sim.SimTime;
import com.pridevex.roadofkings.util.Promise;

import java.io.IOException;
import java.util.Iterator;

/**
 * The party's items, one stack per name. The capacity is a total weight.
 */
public class Inventory {
	private int _capacity;
	/**
	 * There is at most one stack per name while items arrive through addItem; readItems adds
	 * whatever the save holds without merging.
	 */
	private Array<Item> _items = new Array<Item>();

	public Inventory(int capacity) {
		_capacity = capacity;
	}

	/**
	 * An item whose name is already held is merged into that stack. The promise is already
	 * resolved, so a sequence of items moves straight on.
	 */
	public Promise addItem(Item item) {
		Item held = findItem(item.jsGet_name());
		if (held != null) {
			// Only the quantity joins the held stack; the incoming item is not stored, and its
			// other fields are not used.
			held.mergeFrom(item);
		} else {
			_items.add(item);
		}
		RoadOfKings.instance.onSimEvent(Sim.SimEvent.INVENTORY_CHANGED);
		return Promise.resolvedWith(null);
	}

	/**
	 * The stack leaves the inventory once its quantity reaches 0.
	 */
	public void removeItem(Item item, int quantity) {
		// The quantity may fall below zero: holding 3 and removing 5 leaves -2, and the stack is
		// removed.
		item.jsSet_quantity(item.jsGet_quantity() - quantity);
		if (item.jsGet_quantity() < 1) {
			// The match is by identity, so only this exact stack object is removed, never another
			// stack with the same name.
			_items.removeValue(item, true);
		}
		RoadOfKings.instance.onSimEvent(Sim.SimEvent.INVENTORY_CHANGED);
	}

	/**
	 * A copy, which the caller may sort.
	 */
	public Array<Item> getItems() {
		return new Array<Item>(_items);
	}

	public Array<Item> getItemsByArchetype(Item.Archetype archetype) {
		Array<Item> result = new Array<Item>();
		for (Item item : _items) {
			if (item.getArchetype() == archetype) {
				result.add(item);
			}
		}
		return result;
	}

	public Array<Item> getItemsUsableDuring(SimTime time) {
		Array<Item> result = new Array<Item>();
		for (Item item : _items) {
			if (item.isUsableDuring(time)) {
				result.add(item);
			}
		}
		return result;
	}

	public boolean hasItem(String name) {
		return findItem(name) != null;
	}

	private Item findItem(String name) {
		for (Item item : _items) {
			// The name match is exact and case-sensitive, and the first stack found is returned.
			if (item.jsGet_name().equals(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Its remove takes the stack out of the inventory.
	 */
	public Iterator<Item> itemIterator() {
		return new ArrayIterator<Item>(_items);
	}

	/**
	 * How many of the wanted units, each weighing unitWeight, fit in the weight still free.
	 * Weightless units always all fit.
	 */
	public int quantityCanCarry(int unitWeight, int wanted) {
		if (unitWeight <= 0) {
			return wanted;
		}
		int carried = 0;
		for (Item item : _items) {
			// Carried weight counts every unit of every stack: 3 units of weight 2 plus 4 of
			// weight 1 make 10.
			carried += item.jsGet_weight() * item.jsGet_quantity();
		}
		// With capacity 20 and 10 carried, units of weight 3 with 5 wanted give min(5, 10 / 3 = 3)
		// = 3. Over capacity the quotient is negative, and max clamps it to 0.
		return Math.max(0, Math.min(wanted, (_capacity - carried) / unitWeight));
	}

	/**
	 * Returns the writer, which the caller pops.
	 */
	public XmlWriter writeItems(XmlWriter writer) throws IOException {
		for (Item item : _items) {
			// Each stack gets its own item element, popped after its fields so that the next one
			// is a sibling.
			item.writeXml(writer.element("item")).pop();
		}
		return writer;
	}

	public void readItems(XmlReader.Element element) {
		// Clearing first makes a load replace the contents instead of adding to them; unlike add
		// and remove, this sends no change event.
		_items.clear();
		for (XmlReader.Element child : element.getChildrenByName("item")) {
			// The name and archetype go to the constructor, and readXml then sets every field
			// again from the same element.
			Item item = (Item) RoadOfKings.instance.sim.newObject("Item", child.get("name"),
					Item.Archetype.valueOf(child.get("archetype")));
			item.readXml(child);
			_items.add(item);
		}
	}
}
