/*
 * Last step of a popup's closing sequence: it resolves the popup's promise with callbackArg, and
 * it clears the field first so that later runs do nothing.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.pridevex.roadofkings.util.Promise;

class PopupHideAction extends Action {
	final BasePopup popup;

	PopupHideAction(BasePopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean act(float delta) {
		if (popup.callback != null) {
			Promise c = popup.callback;
			popup.callback = null;
			c.resolve(popup.callbackArg);
		}
		// Returning true ends the action within a single frame.
		return true;
	}
}
