/*
 * Rebuilds a map input from a recorded element. Text equal to a Direction constant's name, case
 * included, gives that Direction, and any other text is returned as the string itself; values that
 * are not elements pass through.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.util.Callback;

class DirectionOrActionFunction implements Callback {
    final RoadOfKings game;

	DirectionOrActionFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		if (!(arg instanceof ElementNode)) {
			return arg;
		}
		final String text = ((ElementNode)arg).text;
		for (Direction dir : Direction.values()) {
			if (dir.name().equals(text)) {
				return dir;
			}
		}
		return text;
	}
}
