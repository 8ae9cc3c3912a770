package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Forwards clicks on the ability buttons to the combat screen. */
class TargetClickListener extends ClickListener {
	final CombatScreen screen;

	TargetClickListener(final CombatScreen screen) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Sends the ability button itself, whose data names the chosen action, not the inner
		// child.
		screen.onButtonClicked(event.getListenerActor(), x, y);
	}
}
