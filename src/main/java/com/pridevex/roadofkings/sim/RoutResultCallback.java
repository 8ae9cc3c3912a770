/*
 * Once an enemy's result has been shown, moves on to the next enemy under the same turn promise,
 * which arrives as the first param.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class RoutResultCallback implements Callback {
	final Battle battle;

	RoutResultCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		battle.runNextAction((Promise) params[0]);
		return null;
	}

}
