/*
 * Runs when a queued overlay's promise resolves. It pops the head of the queue in args[0], resets
 * that entry and shows the next one, keeping activePopup on the popupQueue head.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.ui.UiScreen;
import com.pridevex.roadofkings.ui.popups.BasePopup;
import com.pridevex.roadofkings.util.Callback;

class DismissCallback implements Callback {
	final BaseScreen screen;
	
	DismissCallback(BaseScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public Object call(Object result, Object... args) {
		@SuppressWarnings("unchecked")
		Array<UiScreen> stack = (Array<UiScreen>)args[0];
		
		UiScreen dismissed = stack.removeIndex(0);

		// Entries must resolve in queue order; this is checked only when assertions are enabled.
		assert dismissed == args[1];

		dismissed.reset(screen.stage);

		if (dismissed == screen.activePopup) screen.activePopup = null;
		
		if (stack.size > 0) {
			if (stack == screen.popupQueue) screen.activePopup = (BasePopup) stack.get(0);
			stack.get(0).show(screen.stage);
		}

		return result;
	}
}
