/*
 * Click listener for the scores screen that, on any click, hands control to the game's shared back
 * handling through RoadOfKings.instance.handleBack().
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class BackListener extends ClickListener {
	final ScoresScreen screen;

	BackListener(ScoresScreen instance) {
		this.screen = instance;
	}
	@Override
	public void clicked(InputEvent event, float x, float y) {
		RoadOfKings.instance.handleBack();
	}
}
