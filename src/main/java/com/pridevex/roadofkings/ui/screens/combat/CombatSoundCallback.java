package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.util.Callback;

/**
 * extra[0] is a Boolean, true for rounds above zero. extra[1] is an optional sound name. False
 * plays the swing set; true without a name plays the hit set.
 */
class CombatSoundCallback implements Callback {
	final CombatScreen screen;

	CombatSoundCallback(final CombatScreen screen) {
		this.screen = screen;
	}

	@Override
	public Object call(Object data, Object... extra) {
		// Rely on some kind of impact sound.
		if ((Boolean) extra[0]) {
			String soundName = (String) extra[1];
			if (soundName != null) {
				SoundManager.getInstance().playSound(soundName);
			} else {
				// Choose from noises of impact.
				SoundManager.getInstance().playSounds(SoundFiles.hit1Sound, SoundFiles.hit2Sound, SoundFiles.hit3Sound,
						SoundFiles.hit4Sound, SoundFiles.hit5Sound);
			}
		} else {
			// No effect. Just let the player know that they're attacking.
			SoundManager.getInstance().playSounds(SoundFiles.swish1Sound, SoundFiles.swish2Sound, SoundFiles.swish3Sound);
		}
		// The incoming value is returned unchanged for the next callback.
		return data;
	}
}
