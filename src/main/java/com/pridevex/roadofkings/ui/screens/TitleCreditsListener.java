/*
 * Opens the credits from the title screen. It pushes a fresh CreditsScreen onto the game's screen
 * stack through the RoadOfKings singleton, so repeated clicks stack repeated screens.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

/**
 * Attached to the title image. Each click pushes a new CreditsScreen.
 */
class TitleCreditsListener extends ClickListener {
	final TitleScreen screen;

	TitleCreditsListener(TitleScreen instance) {
		this.screen = instance;
	}
	@Override
	public void clicked(InputEvent event, float x, float y) {
		RoadOfKings.instance.pushScreen(new CreditsScreen(), true);
	}
}
