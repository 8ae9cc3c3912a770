/*
 * Records the chosen title with recordInput before popping the screen, then passes the choice on.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class SetTitleFunction implements Callback {
    final RoadOfKings game;

	SetTitleFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		game.recordInput("title", arg.toString());
		game.popScreen();
		return arg;
	}
}
