/*
 * Answers the server-error dialog: a yes repeats the version check and returns its promise, while
 * a no exits the app.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.Gdx;
import com.pridevex.roadofkings.util.Callback;

class RetryChoiceHandler implements Callback {
    final VersionCheckKings owner;

	RetryChoiceHandler(VersionCheckKings owner) {
		this.owner = owner;
	}

	@Override
	public Object call(Object arg, Object... args) {
		if ((Boolean)arg) {
			return owner.checkVersion();
		} else {
			Gdx.app.exit();
			return null;
		}
	}
}
