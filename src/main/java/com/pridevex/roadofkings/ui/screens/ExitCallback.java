/*
 * Exits the application when the result it receives is true and otherwise does nothing; the result
 * must be a non-null Boolean.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.Gdx;
import com.pridevex.roadofkings.util.Callback;

class ExitCallback implements Callback {
	final TitleScreen owner;
	
	ExitCallback(TitleScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public Object call(Object result, Object... args) {
		Boolean quit = (Boolean)result;
		
		if (quit) {
			Gdx.app.exit();
		}
		
		return null;
	}
}
