/*
 * On click, stores false under the "tipsenabled" setting; it does not close the popup or play a
 * sound.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class TipDisableListener extends ClickListener {
	final TipPopup popup;
	
	TipDisableListener(TipPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		RoadOfKings.instance.settings.put("tipsenabled", false);
	}
}
