/*
 * Instant action that asks the shared SoundManager to play the named sound and reports completion
 * on its first act, so a sequence moves on that frame.
 */
package com.pridevex.roadofkings.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.pridevex.roadofkings.ui.SoundManager;

public class PlaySoundAction extends Action {
	private String soundName;
	
	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	@Override
	public boolean act(float delta) {
		SoundManager.getInstance().playSound(soundName);
		return true;
	}
}
