/*
 * Closes the login dialog and resolves the activity's pending login promise with null, which marks
 * the login as cancelled.
 */
package com.pridevex.roadofkings;

import android.app.AlertDialog;
import android.view.View;

import com.pridevex.roadofkings.util.Promise;

class DismissClickListener implements View.OnClickListener {
    final GameActivityBase screen;

	final AlertDialog dialog;
	
	 DismissClickListener(GameActivityBase screen, AlertDialog dialog) {
		 this.screen = screen;
		 this.dialog = dialog;
	 }
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		
		// The field is cleared before resolving, so loginCallback must be set when the click
		// arrives.
		final Promise callback = screen.loginCallback;
		screen.loginCallback = null;
		callback.resolve(null);
	}
}
