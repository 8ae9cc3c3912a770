/*
 * When run, builds and shows a one-button alert with the given title and message, and wires OK to
 * a DialogResultListener whose promise settles on the tap.
 */
package com.pridevex.roadofkings;

import android.app.AlertDialog;

class AlertRunnable implements Runnable {
    final GameActivityBase screen ;
    final String title;
    final String message;
    final DialogResultListener listener;

	AlertRunnable(GameActivityBase screen, String title, String message, DialogResultListener listener) {
		this.screen = screen;
		this.title = title;
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void run() {
        // The activity serves as the Context that the builder needs.
        AlertDialog.Builder dialog = new AlertDialog.Builder(screen);
		dialog.setTitle(title);
	    dialog.setMessage(message);
	    dialog.setPositiveButton("OK", listener);
	    dialog.create().show();
	}
}
