/*
 * Handles the result of a login attempt made with the name and password this object was built
 * with. On success it stores both in the settings and continues through loginWithFallback with the
 * same pair. On failure it shows the result's message as a login error.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.session.LoginResult;
import com.pridevex.roadofkings.util.Callback;

class LoginFunction implements Callback {
    final RoadOfKings game;
    final String name;
    final String password;

	LoginFunction(RoadOfKings game, String name, String password) {
		this.game = game;
		this.name = name;
		this.password = password;
	}

	@Override
	public Object call(Object arg, Object... args) {
		final LoginResult result = (LoginResult)arg;
		if (result.success) {
			// Kept for autoLogin on the next start.
			game.settings.put("username", name);
			game.settings.put("password", password);
			return game.loginWithFallback(name, password);
		} else {
			return game.showLoginError(result.message);
		}
	}
}
