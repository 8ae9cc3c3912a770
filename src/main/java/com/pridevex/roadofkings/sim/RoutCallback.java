/*
 * After the rout alert, resolves the turn promise from the first param if the battle was routed;
 * otherwise it prompts the next ally.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class RoutCallback implements Callback {
	final Battle battle;

	RoutCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		if (battle.routed) {
			((Promise) params[0]).resolve(null);
		} else {
			battle.promptPlayerAction((Promise) params[0]);
		}
		return null;
	}

}
