package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.Gdx;
import com.pridevex.roadofkings.util.Callback;

class ExitCallback implements Callback {
	final TitleScreen owner;
	
	ExitCallback(TitleScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public Object call(Object _r, Object... args) {
		// The result must be a non-null Boolean; the app exits only on true.
		Boolean r = (Boolean)_r;
		
		if (r) {
			Gdx.app.exit();
		}
		
		return null;
	}
}
