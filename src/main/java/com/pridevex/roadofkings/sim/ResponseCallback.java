/*
 * Passes a player's action response and the turn promise from the first param to
 * resolveActionResult, returning the promise it produces.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class ResponseCallback implements Callback {
	final Battle battle;

	ResponseCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		return battle.resolveActionResult(response, (Promise) params[0]);
	}
}
