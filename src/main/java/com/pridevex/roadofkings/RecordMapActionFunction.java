/*
 * Records a map action with recordInput, a Direction by its constant name and anything else by
 * toString, then passes it on. DirectionOrActionFunction reads the same text back.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.util.Callback;

class RecordMapActionFunction implements Callback {
    final RoadOfKings game;

	RecordMapActionFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		game.recordInput("map", arg instanceof Direction ? ((Direction)arg).name() : arg.toString());
		return arg;
	}
}
