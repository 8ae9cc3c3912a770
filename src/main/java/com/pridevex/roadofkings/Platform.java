/*
 * Abstracts the host platform for the game: file-save notices and sync, method tracing, analytics
 * events, login, alert and choice dialogs, feature flags and locks, and lifecycle hooks. The
 * dialog methods return a promise, so callers chain their next step onto it with then.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.util.Promise;

public interface Platform {
	void onGameSaved(FileHandle file);
	void onFileSaved(FileHandle file);
	void sync(FileHandle file);

	void startMethodTracing(String path);
	void trackEvent(String category, String... details);
	
	Promise showLoginDialog(String title, String message);
	Promise showAlertDialog(String title, String message);
	Promise showChoiceDialog(String title, String message, String yes, String no);

	void onFirstFrame();

	void stopMethodTracing();

	boolean isRunning();

	boolean isCheatGestureEnabled();
	boolean isFeedbackEnabled();

	boolean isLocked(String lockId);
	void unlock();

	void menuShown();

	void finish();
}
