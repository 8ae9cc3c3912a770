package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class ResetFunction implements Callback {
    final RoadOfKings game;

	ResetFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		game.popScreen();
		return arg;
	}
}
