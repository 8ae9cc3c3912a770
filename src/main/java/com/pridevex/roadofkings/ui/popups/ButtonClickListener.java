/*
 * Click handler shared by a ButtonListPopup's option buttons: it stores the clicked ROKButton's
 * data as the popup's callbackArg, then starts the popup's fade out.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.ui.ROKButton;

class ButtonClickListener extends ClickListener {
	final ButtonListPopup popup;

	ButtonClickListener(ButtonListPopup popup) {
		this.popup = popup;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		popup.callbackArg = ((ROKButton)event.getListenerActor()).getData();
		popup.fadeOut();
	}
}
