/*
 * Handles a character popup's remove button: it turns off the shrink exit so the popup only fades,
 * closes the popup, then sends the map screen REMOVE_ followed by the character's id.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class RemoveClickListener extends ClickListener {
	final CharacterPopup popup;

	RemoveClickListener(CharacterPopup popup) {
		this.popup = popup;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		popup.setAnimateOut(false);
		popup.fadeOut();
		RoadOfKings.instance.getMapScreen().handleCommand("REMOVE_" + popup.character.getId());
	}
}
