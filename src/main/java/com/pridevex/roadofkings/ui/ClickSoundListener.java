/*
 * A scene2d click listener whose only job is to play the shared click sound through the
 * SoundManager singleton.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Plays the click sound on every completed click of a button.
 */
final class ClickSoundListener extends ClickListener {
	@Override
	public void clicked(InputEvent event, float x, float y) {
		SoundManager.getInstance().playSound(SoundFiles.clickSound);
	}
}
