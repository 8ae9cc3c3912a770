/*
 * Dialog listener whose result is always null, whichever button was pressed, so its promise
 * resolves without a value.
 */
package com.pridevex.roadofkings;

import android.content.DialogInterface;

class CancelDialogListener extends DialogResultListener {
    final GameActivityBase screen;

	CancelDialogListener(GameActivityBase screen) {
		this.screen = screen;
	}

	@Override
	protected Object getResult(DialogInterface dialog, int which) {
		return null;
	}
}
