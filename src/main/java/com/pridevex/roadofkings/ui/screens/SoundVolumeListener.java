/*
 * Change listener for the settings screen's sound-effect slider. It writes the slider value into
 * the SoundManager sound volume and plays a sample hit sound so the user hears the new level.
 * Previews are throttled through the lastPreviewTime field on the owning screen.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.SoundManager;

 class SoundVolumeListener extends ChangeListener {
	final SettingsScreen screen;

	SoundVolumeListener(SettingsScreen instance) {
		this.screen = instance;
	}
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		Slider s = (Slider)actor;
		SoundManager.getInstance().setSoundVolume(s.getValue());
		// feed back the new value back to the user
		long now = System.currentTimeMillis();
		// Throttle example with the 500 ms interval: change events at 0, 200 and 600 ms play the
		// preview at 0 and 600 only. The first change always plays, because lastPreviewTime starts
		// at 0.
		if (now - screen.lastPreviewTime > SettingsScreen.previewIntervalMs) {
			screen.lastPreviewTime = now;
			SoundManager.getInstance().playSound(SoundFiles.hit1Sound);
		}
	}
}
