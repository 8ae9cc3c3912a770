/*
 * Hosts the game on Android and answers its platform calls. onCreate caches an interstitial,
 * builds the game, gives it this activity as its Platform and starts the libGDX application. File
 * saves and syncs only log the path, and analytics events also go to the log. Each dialog method
 * returns a Promise at once, and the listeners attached to the dialog settle it later; the alert
 * and choice dialogs are posted with runOnUiThread, while the login dialog is built in place.
 */
package com.pridevex.roadofkings;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.chartboost.sdk.Chartboost;
import com.pridevex.roadofkings.util.Promise;

import java.util.Arrays;

/** The Android activity: starts the game and answers its platform calls. */
public class GameActivityBase extends AndroidApplication implements Platform {
	/**
	 * One location name serves both caching the interstitial in onCreate and showing it in
	 * menuShown.
	 */
	static final String AD_LOCATION = "Main Menu";

	/**
	 * Replaced on every showLoginDialog call, so it always holds the promise of the most recent
	 * login dialog.
	 */
	Promise loginCallback;
	Chartboost chartboost;
	/** No billing service answers here, so nothing is paid for. */
	boolean unlocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chartboost = new Chartboost(new AdDelegate(this));
		chartboost.cacheInterstitial(AD_LOCATION);
		// setPlatform runs before initialize, so the platform is already set when the application
		// starts the game.
		final VersionCheckKings game = new VersionCheckKings(null);
		game.setPlatform(this);
		initialize(game, new AndroidApplicationConfiguration());
	}

	@Override
	public void onGameSaved(FileHandle file) {
		onFileSaved(file);
	}

	@Override
	public void onFileSaved(FileHandle file) {
		log("Platform", "Saved " + file.path());
	}

	@Override
	public void sync(FileHandle file) {
		onFileSaved(file);
	}

	@Override
	public void startMethodTracing(String path) {
		Debug.startMethodTracing(path);
	}

	@Override
	public void stopMethodTracing() {
		Debug.stopMethodTracing();
	}

	@Override
	public void trackEvent(String category, String... details) {
		// Events are only logged, as the category followed by the details in array form, e.g.
		// "Purchase [paid, false]" from unlock.
		log("Analytics", category + " " + Arrays.toString(details));
	}

	@Override
	public Promise showLoginDialog(String title, String message) {
		loginCallback = new Promise();
		// Inflated with no parent, because the AlertDialog built below hosts the view.
		final View view = getLayoutInflater().inflate(LoginLayouts.login_dialog, null);
		((TextView)view.findViewById(LoginIds.login_message)).setText(message);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(view).create();
		// The login button's listener is given both text fields and the dialog itself.
		view.findViewById(LoginIds.btn_login).setOnClickListener(new InputDialogClickListener(this,
				(EditText)view.findViewById(LoginIds.txt_name), (EditText)view.findViewById(LoginIds.password), dialog));
		// The cancel button's listener gets only the dialog, with no text fields.
		view.findViewById(LoginIds.btn_cancel).setOnClickListener(new DismissClickListener(this, dialog));
		dialog.show();
		return loginCallback;
	}

	@Override
	public Promise showAlertDialog(String title, String message) {
		// The listener owns the promise; it is returned before the posted runnable has even shown
		// the alert.
		final CancelDialogListener listener = new CancelDialogListener(this);
		runOnUiThread(new AlertRunnable(this, title, message, listener));
		return listener.pending;
	}

	@Override
	public Promise showChoiceDialog(String title, String message, String yes, String no) {
		// The yes and no labels go to the runnable along with the listener, and the promise comes
		// back before any button is pressed.
		final ConfirmDialogListener listener = new ConfirmDialogListener(this);
		runOnUiThread(new TwoButtonAlertRunnable(this, title, message, yes, listener, no));
		return listener.pending;
	}

	@Override
	public void onFirstFrame() {
		// The splash delay starts on the UI thread, after the game has drawn its first frame.
		runOnUiThread(new SplashDelay(this));
	}

	@Override
	public boolean isRunning() {
		return true;
	}

	@Override
	public boolean isCheatGestureEnabled() {
		// The cheat gesture is on only when FLAG_DEBUGGABLE is set in the application flags;
		// builds without the flag return false.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	public boolean isFeedbackEnabled() {
		// Gated by the same debuggable flag as the cheat gesture.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	public boolean isLocked(String lockId) {
		// A null lockId is never locked; any other id stays locked while unlocked is false.
		return (lockId != null) && !unlocked;
	}

	@Override
	public void unlock() {
		trackEvent("Purchase", "paid", String.valueOf(unlocked));
	}

	@Override
	public void menuShown() {
		// Shows the interstitial at the location cached in onCreate.
		chartboost.showInterstitial(AD_LOCATION);
	}
}
