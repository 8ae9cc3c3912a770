/*
 * Change listener for the settings screen's music slider: each change writes the slider's current
 * value, from 0 to 1, straight into the SoundManager music volume.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.pridevex.roadofkings.ui.SoundManager;

class MusicVolumeListener extends ChangeListener {
	final SettingsScreen screen;

	MusicVolumeListener(SettingsScreen instance) {
		this.screen = instance;
	}
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// The cast assumes this listener is attached only to a Slider; any other actor would throw
		// ClassCastException here.
		Slider s = (Slider)actor;
		SoundManager.getInstance().setMusicVolume(s.getValue());
	}
}
