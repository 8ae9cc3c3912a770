/*
 * Shows an options screen with a header, passing the String, the object array and the second
 * String from the extra arguments in that order, and returns its result.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class InvokeWithSuffixFunction implements Callback {
    final RoadOfKings game;

	InvokeWithSuffixFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return game.showOptionsWithHeader((String)args[0], (Object[])args[1], (String)args[2]);
	}
}
