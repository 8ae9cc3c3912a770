/*
 * Completes a focus deferred until layout: it clears the tray's shared pending promise, then
 * resolves it with the settled focus result.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class TrayCallback implements Callback {
	final CombatantTray tray;

	TrayCallback(CombatantTray tray) {
		this.tray = tray;
	}

	public Object call(Object result, Object... rest) {
		Promise pendingResult = tray.pendingResult;
		tray.pendingResult = null;
		pendingResult.resolve(result);

		return pendingResult;
	}
}
