/*
 * Pops the current screen and passes arg through unchanged, so it can sit in the middle of a
 * callback chain.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class PopScreenFunction implements Callback {
    final RoadOfKings game;

	PopScreenFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		game.popScreen();
		return arg;
	}
}
