/*
 * One listener type serves every choice button on the map screen. The choice is read from the
 * clicked button rather than stored in the listener.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.ui.ROKButton;

/**
 * A direction or action button: its data (the Direction or the option) answers the turn choice.
 */
class ChoiceClickListener extends ClickListener {
	final MapScreen screen;

	ChoiceClickListener(MapScreen screen) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// The listener actor is the ROKButton this listener was added to. MapScreen.choose ignores
		// the click when no choice is pending.
		screen.choose(((ROKButton) event.getListenerActor()).getData());
	}
}
