/*
 * Dismisses a day-start prompt by popping the current step, whatever result the screen returns.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

class ContinueCallback implements Callback {
	final DayStartChooser parent;

	ContinueCallback(DayStartChooser parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object result, Object... complete) {
		parent.sim.popState();
		return null;
	}

}
