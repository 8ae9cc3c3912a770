/*
 * When run, builds and shows an alert with caller-chosen positive and negative button labels.
 */
package com.pridevex.roadofkings;

import android.app.AlertDialog;

class TwoButtonAlertRunnable implements Runnable {
    final GameActivityBase screen;
    final String title;
    final String message;
    final String positiveText;
    final DialogResultListener listener;
    final String negativeText;

	TwoButtonAlertRunnable(GameActivityBase screen, String title, String message, String positiveText, 
			DialogResultListener listener, String negativeText) {
		this.screen = screen;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.listener = listener;
		this.negativeText = negativeText;
	}

	@Override
	public void run() {
        // The activity serves as the Context that the builder needs.
        AlertDialog.Builder dialog = new AlertDialog.Builder(screen);
		dialog.setTitle(title);
	    dialog.setMessage(message);
	    // Both buttons share one listener, which tells them apart by the which code. A
	    // ConfirmDialogListener, for example, gives true for positive and false for negative.
	    dialog.setPositiveButton(positiveText, listener);
	    dialog.setNegativeButton(negativeText, listener);
	    dialog.create().show();
	}
}
