/*
 * Promise that also serves as a libGDX text input listener. Entered text resolves it with that
 * string, and cancelling resolves it with null.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.Input.TextInputListener;
import com.pridevex.roadofkings.util.Promise;

class TextInputHandler extends Promise implements TextInputListener {
    final RoadOfKings game;

	TextInputHandler(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public void input(String arg) {
		resolve(arg);
	}

	@Override
	public void canceled() {
		resolve(null);
	}
}
