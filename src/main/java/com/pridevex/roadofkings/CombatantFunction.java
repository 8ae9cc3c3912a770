/*
 * Starts a combat from the extra arguments, a Combatant and then a String array, and returns what
 * startCombat returns; arg is not used.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.util.Callback;

class CombatantFunction implements Callback {
    final RoadOfKings game;

	CombatantFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return game.startCombat((Combatant)args[0], (String[])args[1]);
	}
}
