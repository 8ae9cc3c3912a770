/*
 * Handles the confirm button of the two-field input dialog. It reads both fields, closes the
 * dialog, and resolves the activity's pending login promise with the array [first text, second
 * text].
 */
package com.pridevex.roadofkings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pridevex.roadofkings.util.Promise;

class InputDialogClickListener implements View.OnClickListener {
    final GameActivityBase screen;
    final EditText firstInput;
    final EditText secondInput;
    final AlertDialog dialog;

    InputDialogClickListener(GameActivityBase screen, EditText first, EditText second, AlertDialog dialog) {
        this.screen = screen;
        this.firstInput = first;
        this.secondInput = second;
        this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {
		final String[] result = {firstInput.getText().toString(), secondInput.getText().toString()};
		dialog.dismiss();
		
		// The field is cleared before resolving, so loginCallback must be non-null when the click
		// arrives.
		final Promise callback = screen.loginCallback;
		screen.loginCallback = null;
		callback.resolve(result);
	}
}
