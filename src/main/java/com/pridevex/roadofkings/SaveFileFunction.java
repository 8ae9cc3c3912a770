/*
 * Handles the restore-backup question: true copies the backup over savegame.sav through getFile,
 * and the answer is returned for the next step.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.util.Callback;

class SaveFileFunction implements Callback {
    final RoadOfKings game;

	SaveFileFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		final FileHandle backup = (FileHandle)args[0];
		if ((Boolean)arg) {
			// The copy must come before the delete below, which removes the source file.
			backup.copyTo(game.getFile("savegame.sav", true));
		}
		// The backup goes either way, so the question is not asked again.
		backup.delete();
		return arg;
	}
}
