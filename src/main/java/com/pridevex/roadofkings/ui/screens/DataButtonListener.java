/*
 * Click handler that resolves the title screen's result promise with the data of the ROKButton it
 * is attached to; the cast fails on any other actor.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.ui.ROKButton;

class DataButtonListener extends ClickListener {
	final TitleScreen owner;

	DataButtonListener(TitleScreen owner) {
		this.owner = owner;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		ROKButton b = (ROKButton) event.getListenerActor();
		owner.result.resolve(b.getData());
	}
}
