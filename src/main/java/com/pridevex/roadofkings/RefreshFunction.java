/*
 * Ignores arg and the extra arguments and always returns null, so nothing is handed on to a
 * following callback.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class RefreshFunction implements Callback {
    final RoadOfKings game;

	RefreshFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		// The login error was closed: ask again.
		game.showLoginPrompt();
		return null;
	}
}
