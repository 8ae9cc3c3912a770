/*
 * Click listener for the settings screen's exit button that, on any click, hands control to the
 * game's shared back handling through RoadOfKings.instance.handleBack().
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class ExitListener extends ClickListener {
	final SettingsScreen screen;

	ExitListener(SettingsScreen instance) {
		this.screen = instance;
	}
	@Override
	public void clicked(InputEvent event, float x, float y) {
		RoadOfKings.instance.handleBack();
	}
}
