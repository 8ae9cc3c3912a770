/*
 * Answers the login dialog: a cancel exits the application, while a String array starts a login.
 * input[0] is used as the name and input[1] as the password; nothing is passed on.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.Gdx;
import com.pridevex.roadofkings.util.Callback;

class LoginOrExitFunction implements Callback {
    final RoadOfKings game;

	LoginOrExitFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		// The login dialog gives the name and password, or null when cancelled.
		if (arg == null) {
			Gdx.app.exit();
		} else {
			final String[] input = (String[])arg;
			game.login(input[0], input[1]);
		}
		return null;
	}
}
