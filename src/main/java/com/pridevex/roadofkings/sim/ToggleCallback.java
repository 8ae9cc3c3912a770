package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

/**
 * Adapter that lets Battle.offerRout run as a Promise callback. It expects args[0] to be a Boolean
 * and args[1] a Promise.
 */
@SuppressWarnings("rawtypes")
class ToggleCallback implements Callback {
	final Battle owner;
	
	ToggleCallback(Battle owner) {
		this.owner = owner;
	}
	@Override
	public Object call(Object value, Object... args) {
		// The resolved value is ignored. Whatever offerRout returns becomes this callback's result.
		return owner.offerRout((Boolean) args[0], (Promise) args[1]);
	}
}
