/*
 * Click listener for the settings screen's tips checkbox: each click stores the button's checked
 * state under the "tipsenabled" setting, which the settings screen reads back with a default of
 * true.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class TipsToggleListener extends ClickListener {
	final SettingsScreen screen;

	TipsToggleListener(SettingsScreen instance) {
		this.screen = instance;
	}
	@Override
	public void clicked(InputEvent event, float x, float y) {
		// getListenerActor returns the checkbox this listener is attached to, not whatever child
		// was hit.
		Button b = (Button)event.getListenerActor();
		RoadOfKings.instance.settings.put("tipsenabled", b.isChecked());
	}
}
