/*
 * Moves the map screen to the world position in the pair from the first extra argument and returns
 * the result of that move.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.NullSafePair;

class PairFloatFunction implements Callback {
    final RoadOfKings game;

	PairFloatFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return game.mapScreen.moveToWorldPosition((NullSafePair)args[0]);
	}
}
