/*
 * Sells every trophy in the inventory one stack at a time, showing an alert for each sale.
 * sellTrophy takes the first trophy stack, removes it, adds its gold and shows the alert. The
 * alert calls back into call, which repeats the process until no trophies remain, and then the
 * step pops itself.
 */
package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.Item.Archetype;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

public class SellTrophies extends SimStep implements Callback {

	public SellTrophies(Sim sim) {
		super(sim);
	}

	@Override
	public String toString() {
		return "SellTrophies";
	}

	@Override
	public void run() {
		sellTrophy();
	}

	public void sellTrophy() {
		Array<Item> trophies = sim.inventory.getItemsByArchetype(Archetype.TROPHY);
		if (trophies.size < 1) {
			sim.popState();
		} else {
			Item trophy = trophies.get(0);
			String message;
			int gainedGold = trophy.jsGet_value();
			int soldQuantity = trophy.jsGet_quantity();
			// Value is per unit, so a stack of 3 worth 15 each pays 45, while a single item pays
			// its value.
			if (soldQuantity > 1) {
				gainedGold *= trophy.jsGet_quantity();
				message = Strings.format("TROPHY_SELL_MANY", soldQuantity, trophy.jsGet_name(), gainedGold);
			} else {
				message = Strings.format("TROPHY_SELL_SINGLE", trophy.jsGet_name(), gainedGold);
			}
			// The whole stack is removed before the alert, so the next pass finds a different
			// trophy and the sequence runs out once none are left.
			sim.inventory.removeItem(trophy, soldQuantity);
			sim.addGold(gainedGold);
			RoadOfKings.instance.showAlert(message).then(this);
		}
	}
	
	@Override
	public Object call(Object result, Object... complete) {
		sellTrophy();
		return null;
	}

	@Override
	public Promise onExit() {
		return null;
	}
}
