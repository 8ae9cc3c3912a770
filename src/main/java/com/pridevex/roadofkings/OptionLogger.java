/*
 * Pass-through callback that records the chosen option as an input event and returns the same
 * value unchanged.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class OptionLogger implements Callback {
    final RoadOfKings game;

	OptionLogger(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		RoadOfKings.instance.recordInput("option", arg.toString());
		return arg;
	}
}
