/*
 * Resolves the end-of-day meal. Under the freeFood cheat the whole party eats free. In a castle,
 * temple, town or oasis the party may buy food if it can afford it; on huntable terrain it may go
 * hunting; otherwise it eats rations.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

public class CheckHunting extends SimStep {

	public CheckHunting(Sim sim) {
		super(sim);
	}

	@Override
	public String toString() {
		return "CheckHunting";
	}

	@Override
	public void run() {
		if (Sim.isCheatEnabled("freeFood")) {
			sim.pushState(new EatAction(sim, sim.party.size));
		} else if (sim.curHex.hasRuntimeFeature(Feature.CASTLE) ||
				sim.curHex.hasRuntimeFeature(Feature.TEMPLE) ||
				sim.curHex.hasRuntimeFeature(Feature.TOWN) ||
				sim.curHex.hasRuntimeFeature(Feature.OASIS)) {
			// Rest cost is charged per member, so a cost of 3 with a party of 4 comes to 12 gold.
			int foodForHire = sim.curHex.getRuntimeRestCost() * sim.party.size;
			if (sim.getGold() >= foodForHire) {
				Promise screen;
				String[] options = null;
				// A free stay skips the choice and shows a feast alert, which leaves options null
				// for the callback.
				if (foodForHire > 0) {
					options = new String[] {Strings.get("EAT_RATIONS"),
							Strings.format("BUY_FOOD", sim.party.size)};
					screen = RoadOfKings.instance.showOptions(Strings.get("END_OF_DAY"), options);
				} else {
					screen = RoadOfKings.instance.showAlert(Strings.get("END_OF_DAY_FEAST"));					
				}
				screen.then(new BuyFoodChoiceCallback(this), foodForHire, options);
			} else {
				sim.pushState(new EatAction(sim, 0));
			}
		} else if (sim.canHunt && sim.curHex.getTerrain().getHuntChance() > -1) {
			String[] options = new String [] {
					Strings.get("EAT_RATIONS"),
					Strings.get("GO_HUNTING")
			};
			RoadOfKings.instance.showOptions(Strings.get("END_OF_DAY"),
					options).then(new HuntChoiceCallback(this));
		} else {
			sim.pushState(new EatAction(sim, 0));
		}
	}

	@Override
	public Promise onExit() {
		return null;
	}
}
