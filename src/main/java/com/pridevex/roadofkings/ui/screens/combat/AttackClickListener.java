package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Forwards clicks on the attack button to the combat screen. */
class AttackClickListener extends ClickListener {
	final CombatScreen screen;

	AttackClickListener(final CombatScreen screen) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Passes the actor holding this listener, the button itself, not the child that was hit.
		screen.onButtonClicked(event.getListenerActor(), x, y);
	}
}
