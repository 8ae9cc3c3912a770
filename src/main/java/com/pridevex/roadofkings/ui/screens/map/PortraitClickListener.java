/*
 * Ties one portrait to its character. A tap passes the character and the tapped actor to
 * MapScreen, which opens the character card from that actor's position.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.sim.PlayerCharacter;

class PortraitClickListener extends ClickListener {
	final MapScreen screen;
	final PlayerCharacter character;

	PortraitClickListener(MapScreen screen, PlayerCharacter character) {
		this.screen = screen;
		this.character = character;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		screen.showCharacter(character, event.getListenerActor());
	}
}
