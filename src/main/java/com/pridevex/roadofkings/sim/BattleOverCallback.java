/*
 * Turns a settled turn promise into whether its battle is now over, ignoring the incoming
 * response.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;

class BattleOverCallback implements Callback {
	final Battle battle;

	BattleOverCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		return battle.isBattleOver();
	}
}
