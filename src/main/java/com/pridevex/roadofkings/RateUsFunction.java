/*
 * Handles the answer to the rate-us prompt by comparing it with the options through equals.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class RateUsFunction implements Callback {
    final RoadOfKings game;

	RateUsFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		// The options are Later, Never and Now.
		final Object[] options = (Object[])args[0];
		// Never and Now both turn the prompt off for good; Later leaves the setting as it was.
		if (options[1].equals(arg) || options[2].equals(arg)) {
			game.settings.put("rateUsEnabled", false);
		}
		if (options[2].equals(arg)) {
			// Now also opens the game's store page.
			game.openUrl("market://details?id=com.pridevex.roadofkings");
		}
		return null;
	}
}
