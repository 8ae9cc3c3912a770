/*
 * Shows the value that a scripted enemy action's promise settled with, without tracking the
 * surprise flag.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;

class ResultCallback implements Callback {
	final Battle battle;

	ResultCallback(Battle battle) {
		this.battle = battle;
	}

	@Override
	public Object call(Object response, Object... params) {
		return battle.applyResult(response, null);
	}
}
