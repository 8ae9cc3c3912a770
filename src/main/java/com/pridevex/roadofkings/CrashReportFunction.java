/*
 * Handles the answer to the crash-report question: true tracks a CrashReport event carrying the
 * save's path. Either answer then goes on to the restore-save question for that file.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.util.Callback;

class CrashReportFunction implements Callback {
    final RoadOfKings game;

	CrashReportFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		final FileHandle saveFile = (FileHandle)args[0];
		if ((Boolean)arg) {
			game.getPlatform().trackEvent("CrashReport", saveFile.path());
		}
		return game.askRestoreSave(saveFile);
	}
}
