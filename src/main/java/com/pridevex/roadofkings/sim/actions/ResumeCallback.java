/*
 * Answers the resume question. Yes stores the saved file, the second extra argument, on the start
 * screen. Either way, the menu promise in the first argument is then resolved with "Force Start",
 * so the start screen loads that file or starts a new game.
 */
package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class ResumeCallback implements Callback {
	final StartScreen parent;

	ResumeCallback(StartScreen parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object result, Object... complete) {
		if ((boolean)result)
		{
			parent.savedGame = (FileHandle) complete[1];
		}
		Promise screen = (Promise) complete[0];
		screen.resolve("Force Start");
		return screen;
	}

}
