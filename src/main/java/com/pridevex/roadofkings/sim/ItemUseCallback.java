/*
 * Uses the item chosen by name. The response is the item's name, the first param is a Sim and the
 * second is the name-to-item map. It pushes a ScriptAction for the item's on-use script, and a
 * consumable item then loses one unit from that Sim's inventory.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.sim.actions.ScriptAction;

class ItemUseCallback implements Callback {
	final Sim sim;

	ItemUseCallback(Sim sim) {
		this.sim = sim;
	}

	@Override
	public Object call(Object response, Object... params) {
		String name = (String) response;
		Sim simref = (Sim) params[0];
		ObjectMap<String, Item> items = (ObjectMap<String, Item>) params[1];
		Item item = items.get(name);
		ScriptAction action = new ScriptAction(simref, item.jsGet_onUseScript());
		action.addParameter("item", item);
		sim.pushState(action);
		if (item.jsGet_consumedOnUse()) {
			simref.inventory.removeItem(item, 1);
		}
		return null;
	}
}
