/*
 * Dialog listener that turns the pressed button into a Boolean: true only for the positive button,
 * false for negative or neutral.
 */
package com.pridevex.roadofkings;

import android.content.DialogInterface;

class ConfirmDialogListener extends DialogResultListener {
    final GameActivityBase screen;

	ConfirmDialogListener(GameActivityBase screen) {
		this.screen = screen;
	}

	@Override
	protected Object getResult(DialogInterface dialog, int which) {
		return which == android.content.DialogInterface.BUTTON_POSITIVE;
	}
}
