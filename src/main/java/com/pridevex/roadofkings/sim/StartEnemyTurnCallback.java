/*
 * Starts the enemies' half of a turn after the allies' half, or returns null if the battle ended
 * in the meantime.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;

class StartEnemyTurnCallback implements Callback {
	final Battle battle;

	StartEnemyTurnCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		return !battle.isBattleOver() ? battle.startEnemyTurn() : null;
	}
}
