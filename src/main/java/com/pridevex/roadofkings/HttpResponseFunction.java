/*
 * Handles the login request's outcome. Status 200 hands the response body to a StartGameRunnable
 * posted to the render thread. Any other status, or a Throwable, shows a login error, and any
 * other value returns null.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpResponse;
import com.pridevex.roadofkings.util.Callback;

class HttpResponseFunction implements Callback {
    final RoadOfKings game;

	HttpResponseFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		if (arg instanceof HttpResponse) {
			final HttpResponse result = (HttpResponse)arg;
			final int statusCode = result.getStatus().getStatusCode();
			if (statusCode == 200) {
				Gdx.app.postRunnable(new StartGameRunnable(game, result.getResult()));
				return null;
			} else {
				// For example, a 404 reply shows "Bad Status 404".
				return game.showLoginError("Bad Status " + statusCode);
			}
		} else if (arg instanceof Throwable) {
			return game.showLoginError(((Throwable)arg).getMessage());
		} else {
			return null;
		}
	}
}
