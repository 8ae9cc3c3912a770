/*
 * Callback that passes the resolved value, cast to Boolean, and the Promise in args[0] to
 * Battle.setRouted, then returns the value unchanged.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

@SuppressWarnings("rawtypes")
class SetFlagCallback implements Callback {
	final Battle owner;
	
	SetFlagCallback(Battle owner) {
		this.owner = owner;
	}
	@Override
	public Object call(Object value, Object... args) {
		owner.setRouted((Boolean) value, (Promise) args[0]);
		return value;
	}
}
