/*
 * Receives the difficulty screen's result. A GameSettings starts a new game and pops
 * ChooseDifficulty, whose onExit then queues init; null means the player backed out, and a fresh
 * StartScreen is pushed.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.GameSettings;
import com.pridevex.roadofkings.util.Callback;

class DifficultyCallback implements Callback {
	final ChooseDifficulty parent;

	DifficultyCallback(ChooseDifficulty parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object result, Object... complete) {
		if (result != null) {
			GameSettings settings = (GameSettings)result;
			parent.sim.startNewGame(settings);
			parent.sim.popState();
		} else {
			parent.sim.pushState(new StartScreen(parent.sim));
		}

		return null;
	}

}
