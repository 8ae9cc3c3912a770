/*
 * When an event's promise settles, hands the SimStep from the first param and the response to
 * resumeAfterState, then passes the response on.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;

class EventResultCallback implements Callback {
	final Sim sim;

	EventResultCallback(Sim sim) {
		this.sim = sim;
	}

	@Override
	public Object call(Object response, Object... params) {
		sim.resumeAfterState((SimStep) params[0], response);
		return response;
	}
}
