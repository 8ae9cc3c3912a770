/*
 * Opens the map screen with the EnumSet and the object array from the extra arguments and returns
 * its result; arg is not used.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

import java.util.EnumSet;

class EnumSetInvokeFunction implements Callback {
    final RoadOfKings game;

	EnumSetInvokeFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return game.openMapScreen((EnumSet)args[0], (Object[])args[1]);
	}
}
