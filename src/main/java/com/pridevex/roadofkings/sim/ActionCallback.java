/*
 * Adapts the promise holding a player's choice to Battle.executeAction. The chosen NamedCombatant
 * arrives as the response, and the acting combatant and ability map arrive as the two extra
 * params.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.sim.script.ScriptedCombat;
import com.pridevex.roadofkings.util.Callback;

class ActionCallback implements Callback {
	final Battle battle;

	ActionCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		return battle.executeAction((Combatant) params[0], (NamedCombatant) response,
				(ObjectMap<String, ScriptedCombat>) params[1]);
	}
}
