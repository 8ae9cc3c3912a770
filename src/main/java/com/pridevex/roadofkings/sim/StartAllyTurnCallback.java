/*
 * Starts the allies' half of a turn after the enemies' half, or returns null if the battle ended
 * in the meantime.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;

class StartAllyTurnCallback implements Callback {
	final Battle battle;

	StartAllyTurnCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		return !battle.isBattleOver() ? battle.startAllyTurn() : null;
	}
}
