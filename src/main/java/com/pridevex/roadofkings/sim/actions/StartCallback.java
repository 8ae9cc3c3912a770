/*
 * Runs once the first-run crash-report check resolves and reports the menu as shown to the
 * platform, the same call StartScreen makes directly on later runs.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.Callback;

class StartCallback implements Callback {
	final StartScreen parent;

	StartCallback(StartScreen parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object result, Object... complete) {
		RoadOfKings.instance.getPlatform().menuShown();
		return null;
	}

}
