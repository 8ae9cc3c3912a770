/*
 * Adds a stamp to the map screen from two Integers and a String in the extra arguments, then
 * passes arg through.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class SetTileFunction implements Callback {
    final RoadOfKings game;

	SetTileFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		game.mapScreen.addStamp((Integer)args[0], (Integer)args[1], (String)args[2]);
		return arg;
	}
}
