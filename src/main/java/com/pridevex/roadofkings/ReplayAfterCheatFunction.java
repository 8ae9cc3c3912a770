/*
 * Lets recorded input answer a prompt. The extra arguments carry the input kind, the live callback
 * and that callback's arguments. replayInput receives all three, and any non-null promise it gives
 * is returned as it is.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class ReplayAfterCheatFunction implements Callback {
    final RoadOfKings game;

	ReplayAfterCheatFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		final Callback live = (Callback)args[1];
		final Promise promise = game.replayInput((String)args[0], live, (Object[])args[2]);
		// Once recorded input has run out the live call is made instead.
		return promise != null ? promise : live.call(null, (Object[])args[2]);
	}
}
