/*
 * Click handler attached to every BasePopup. When the popup closes on click, a click anywhere on
 * it plays its click sound and starts the fade-out; otherwise clicks are ignored.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.ui.SoundManager;

class PopupClickListener extends ClickListener {
	final BasePopup popup;

	PopupClickListener(BasePopup popup) {
		this.popup = popup;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (popup.closeOnClick) {
			SoundManager.getInstance().playSound(popup.clickSound);
			popup.fadeOut();
		}
	}
}
