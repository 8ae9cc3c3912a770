/*
 * Shows a message screen with the String, the object array and the Boolean from the extra
 * arguments, returning its result; arg is ignored.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class InvokeFunction implements Callback {
    final RoadOfKings game;

	InvokeFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return game.showMessageScreen((String)args[0], (Object[])args[1], (Boolean)args[2]);
	}
}
