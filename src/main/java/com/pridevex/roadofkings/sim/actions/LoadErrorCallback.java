/*
 * After the load-error alert is dismissed, rebuilds the start menu through prepareResume and
 * passes the alert's result back unchanged.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

class LoadErrorCallback implements Callback {
	final StartScreen parent;

	LoadErrorCallback(StartScreen parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object data, Object... complete) {
		parent.prepareResume();
		return data;
	}

}
