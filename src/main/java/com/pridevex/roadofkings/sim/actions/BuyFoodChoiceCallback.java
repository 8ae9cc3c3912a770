/*
 * Answers the food choice made during a hunt check. It works out how many party members are fed
 * and pushes an EatAction for that count onto the sim's step stack. The parent CheckHunting
 * supplies the sim, its party and its gold.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

class BuyFoodChoiceCallback implements Callback {
	final CheckHunting parent;

	BuyFoodChoiceCallback(CheckHunting parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object selectedOption, Object... complete) {
		int fedPartyCount;
		// complete[0] is the food cost; zero feeds the whole party for free.
		if ((int)complete[0] == 0) {
			// With a cost of zero, the options array is never read, so complete may hold just the
			// cost.
			fedPartyCount = parent.sim.party.size;
		} else {
			String[] options = (String[])complete[1];
			String option = (String)selectedOption;
			// The party is fed only when it picks the buy option and the gold is spent. Otherwise
			// EatAction gets 0.
			if (options[1].equals(option) && parent.sim.spendGold(parent.sim.party.size)) {
				fedPartyCount = parent.sim.party.size;
			} else {
				fedPartyCount = 0;
			}
		}
		parent.sim.pushState(new EatAction(parent.sim, fedPartyCount));
		return null;
	}
}
