/*
 * Bridges a dialog button click to a promise: onClick asks the subclass for a result and resolves
 * pending with it.
 */
package com.pridevex.roadofkings;

import android.content.DialogInterface;

import com.pridevex.roadofkings.util.Promise;

public abstract class DialogResultListener implements DialogInterface.OnClickListener {
	public Promise pending = new Promise();
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Object result = getResult(dialog, which);
		pending.resolve(result);
	}
	
	/**
	 * which is one of the DialogInterface BUTTON_ constants.
	 */
	protected abstract Object getResult(DialogInterface dialog, int which);
}
