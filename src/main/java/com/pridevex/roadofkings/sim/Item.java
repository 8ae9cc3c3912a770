/*
 * Describes one item stack for both the Java simulation and Rhino scripts. An item comes from a
 * treasure csv row, from a script constructor, or from duplicate, which copies a template through
 * the sim. writeXml and readXml carry every field to and from named child elements. Inventory
 * merges stacks whose names are equal.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.csv.CsvRow;
import com.pridevex.roadofkings.sim.Sim.SimTime;

import java.io.IOException;
import java.util.EnumSet;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * A stack of one kind of item, usable from Java and from Rhino scripts under the class name
 * "Item". Stacks are told apart by name.
 */
public class Item extends ScriptableObject {
	private static final long serialVersionUID = 4511062318720384329L;

	/**
	 * The declaration order is the inventory's sort order. The lower-case name is the icon
	 * drawable and the plain name the tip key suffix, as in "GotTreasure_TROPHY".
	 */
	public enum Archetype {
		FOOD, MISC, TROPHY
	}

	protected String _name;
	protected Archetype _archetype;
	/**
	 * These defaults apply to items made without a csv row: one unit of weight 1 and value 0. The
	 * csv constructor also leaves _quantity at 1.
	 */
	protected int _quantity = 1;
	protected int _weight = 1;
	protected int _value = 0;
	protected String _description = null;
	protected boolean _isUnique = false;
	protected String _onUseScript = null;
	protected boolean _consumedOnUse = false;
	/**
	 * Starts empty, so a new item is usable during no SimTime until times are added.
	 */
	protected EnumSet<SimTime> _usableDuring = EnumSet.noneOf(SimTime.class);

	public Item() {
	}

	/**
	 * A treasure item row. Empty description and onUseScript cells mean none, and usableDuring
	 * lists SimTime names separated by "|".
	 */
	public Item(CsvRow row) {
		_name = row.getValue("name");
		// valueOf throws IllegalArgumentException for a name that is not one of the constants.
		_archetype = Archetype.valueOf(row.getValue("archetype"));
		_weight = row.getInt("weight");
		_value = row.getInt("value");
		_description = "".equals(row.getValue("description")) ? null : row.getValue("description");
		_isUnique = row.getBoolean("isUnique");
		_onUseScript = "".equals(row.getValue("onUseScript")) ? null : row.getValue("onUseScript");
		_consumedOnUse = row.getBoolean("consumedOnUse");
		// The pipe is escaped because a bare | is regex alternation. An empty cell splits into one
		// empty string, which is skipped, leaving no times, while "A|B" adds both named times.
		for (String time : row.getValue("usableDuring").split("\\|")) {
			if (!"".equals(time)) {
				_usableDuring.add(SimTime.valueOf(time));
			}
		}
	}

	@Override
	public String getClassName() {
		return "Item";
	}

	public Archetype getArchetype() {
		return _archetype;
	}

	/**
	 * A script-visible copy of this item, which may be a template read from the treasure csv.
	 */
	public Item duplicate() {
		Item copy = (Item) RoadOfKings.instance.sim.newObject("Item", _name, _archetype);
		copy._quantity = _quantity;
		copy._weight = _weight;
		copy._value = _value;
		copy._description = _description;
		copy._isUnique = _isUnique;
		copy._onUseScript = _onUseScript;
		copy._consumedOnUse = _consumedOnUse;
		// The copy gets its own EnumSet, so changing its times leaves the template unchanged.
		copy._usableDuring = EnumSet.copyOf(_usableDuring);
		return copy;
	}

	/**
	 * Adds the other stack's quantity to this one; the other item is left as it was.
	 */
	public void mergeFrom(Item other) {
		// A stack of 3 merged with one of 2 holds 5; weight, value and the other fields stay as
		// this stack had them.
		_quantity += other._quantity;
	}

	public int getTotalValue() {
		// A value of 5 and a quantity of 3 give 15.
		return _value * _quantity;
	}

	public boolean isUsableDuring(SimTime time) {
		return _usableDuring.contains(time);
	}

	/**
	 * Returns the writer, as Combatant.writeXml does. Absent description and onUseScript are not
	 * written.
	 */
	public XmlWriter writeXml(XmlWriter writer) throws IOException {
		// Each simple field is one child element holding text. usableDuring is written as one
		// element per time, and as none when the set is empty.
		writer.element("name").text(_name).pop();
		writer.element("archetype").text(_archetype).pop();
		writer.element("quantity").text(_quantity).pop();
		writer.element("weight").text(_weight).pop();
		writer.element("value").text(_value).pop();
		if (_description != null) {
			writer.element("description").text(_description).pop();
		}
		writer.element("isUnique").text(_isUnique).pop();
		if (_onUseScript != null) {
			writer.element("onUseScript").text(_onUseScript).pop();
		}
		writer.element("consumedOnUse").text(_consumedOnUse).pop();
		for (SimTime time : _usableDuring) {
			writer.element("usableDuring").text(time).pop();
		}
		return writer;
	}

	public void readXml(XmlReader.Element element) {
		_name = element.get("name");
		_archetype = Archetype.valueOf(element.get("archetype"));
		// Quantity, weight, value and the three booleans are read with no default, unlike
		// description and onUseScript below.
		_quantity = element.getInt("quantity");
		_weight = element.getInt("weight");
		_value = element.getInt("value");
		// An absent description or onUseScript reads back as null, matching writeXml leaving them
		// out.
		_description = element.get("description", null);
		_isUnique = element.getBoolean("isUnique");
		_onUseScript = element.get("onUseScript", null);
		_consumedOnUse = element.getBoolean("consumedOnUse");
		// The set is cleared first, so the loaded times replace any already set instead of adding
		// to them.
		_usableDuring.clear();
		for (XmlReader.Element time : element.getChildrenByName("usableDuring")) {
			_usableDuring.add(SimTime.valueOf(time.getText()));
		}
	}

	/***************
	 ** JavaScript Properties
	 **************/

	/**
	 * Java passes an Archetype, scripts its name as a string.
	 */
	public void jsConstructor(String name, Object archetype) {
		_name = name;
		// A script's "TROPHY" becomes Archetype.TROPHY through Context.toString and valueOf; a
		// name that is not a constant throws.
		_archetype = (archetype instanceof Archetype) ? (Archetype) archetype : Archetype.valueOf(Context.toString(archetype));
	}

	/**
	 * The jsGet_ prefix makes Rhino expose these as script properties such as item.name. Only
	 * quantity has a jsSet_, so it is the one field scripts can assign.
	 */
	public String jsGet_name() {
		return _name;
	}

	public int jsGet_quantity() {
		return _quantity;
	}

	/**
	 * There is no lower bound, and Inventory.removeItem relies on values below 1 to drop the
	 * stack.
	 */
	public void jsSet_quantity(int quantity) {
		_quantity = quantity;
	}

	public int jsGet_weight() {
		return _weight;
	}

	public int jsGet_value() {
		return _value;
	}

	public String jsGet_description() {
		return _description;
	}

	public boolean jsGet_isUnique() {
		return _isUnique;
	}

	public String jsGet_onUseScript() {
		return _onUseScript;
	}

	public boolean jsGet_consumedOnUse() {
		return _consumedOnUse;
	}
}
