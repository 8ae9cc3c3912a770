/*
 * Forwards the resolved promise value, which arrives as thisArg, to DayStartChooser.handleChoice
 * and returns that method's result.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

class DayStartCallback implements Callback {
	final DayStartChooser owner;
	
	DayStartCallback(DayStartChooser owner) {
		this.owner = owner;
	}
	
	@Override
	public Object call(Object thisArg, Object... args) {
		return owner.handleChoice(thisArg);
	}
}
