/*
 * Callback that ignores its argument and exits the application; DownloadChoiceHandler runs it
 * after the download notice closes.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.Gdx;
import com.pridevex.roadofkings.util.Callback;

class ExitHandler implements Callback {
    final DownloadChoiceHandler owner;

    ExitHandler(DownloadChoiceHandler owner) {
        this.owner = owner;
    }

	@Override
	public Object call(Object arg, Object... args) {
		Gdx.app.exit();
		return null;
	}
}
