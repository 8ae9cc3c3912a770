/*
 * Click handler that starts the given tip popup's fade-out on any click.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class TipCloseListener extends ClickListener {
	final TipPopup popup;
	
	TipCloseListener(TipPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		popup.fadeOut();
	}
}
