/*
 * Handles the answer to a cheat prompt. The typed code is recorded with recordInput under "cheat",
 * and whatever getCheatValue returns for that code is the result.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class CheatFunction implements Callback {
    final RoadOfKings game;

	CheatFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		// A cancelled input gives null and runs nothing.
		if (arg == null) {
			return null;
		}
		game.recordInput("cheat", (String)arg);
		return game.getCheatValue((String)arg);
	}
}
