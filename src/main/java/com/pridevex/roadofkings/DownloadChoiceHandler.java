/*
 * Handles the answer to the new-version prompt and returns the promise of whichever step follows,
 * so the chain continues. A yes starts the APK download and shows a notice whose closing exits the
 * app. A no exits, except in a debuggable build, where it skips the update and logs in
 * anonymously.
 */
package com.pridevex.roadofkings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.badlogic.gdx.Gdx;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

class DownloadChoiceHandler implements Callback {
    final VersionCheckKings owner;

	DownloadChoiceHandler(VersionCheckKings owner) {
		this.owner = owner;
	}

	@Override
	public Object call(Object arg, Object... args) {
		// arg is the Boolean from the choice dialog, and it must not be null.
		if ((Boolean)arg) {
			// Download the update, then quit once the notice is closed
			owner.downloadApk();
	        final Promise promise = owner.platform.showAlertDialog(
	        		Strings.get("DOWNLOAD_TITLE"), 
	        		Strings.get("DOWNLOAD_TEXT"));
	        promise.then(new ExitHandler(this));
	        return promise;
		} else {
			// Quit or continue depending on debug mode
			final Activity activity = (Activity)owner.platform;
        	// FLAG_DEBUGGABLE is set when the app is built with its manifest marked debuggable.
        	final boolean debug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debug) {
	        	return owner.loginAnonymous();
	        } else {
	        	Gdx.app.exit();
	        	return null;
	        }
		}
	}
}
