/*
 * Records a chosen combat action with recordInput, as its name plus the target combatant's id. It
 * returns the choice unchanged, so whatever follows in the callback chain still receives it.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.NamedCombatant;
import com.pridevex.roadofkings.util.Callback;

class CombatLogFunction implements Callback {
    final RoadOfKings game;

	CombatLogFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		final NamedCombatant choice = (NamedCombatant)arg;
		// -1 matches no combatant, so a choice without a target replays without one.
		final int target = (choice.combatant != null ? choice.combatant.getId() : -1);
		game.recordInput("combat", choice.name, "target", String.valueOf(target));
		return arg;
	}
}
