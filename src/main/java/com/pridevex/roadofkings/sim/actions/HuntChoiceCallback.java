/*
 * Routes the end-of-day choice: the localized GO_HUNTING label pushes a HuntAction, and any other
 * selection, including rations, pushes an EatAction with 0.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.util.Callback;

class HuntChoiceCallback implements Callback {
	final CheckHunting parent;

	HuntChoiceCallback(CheckHunting parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object selection, Object... complete) {
		if (Strings.get("GO_HUNTING").equals(selection)) {
			parent.sim.pushState(new HuntAction(parent.sim));
		} else {
			parent.sim.pushState(new EatAction(parent.sim, 0));
		}

		return null;
	}
}
