/*
 * Builds the settings overlay once, in the constructor, as a two-column table. The rows are a
 * title, music and sound volume sliders, a tips checkbox and an exit button. Each control is
 * seeded from SoundManager or the stored settings and then wired to a small listener class that
 * writes changes back. The sound listener reads and updates lastPreviewTime on this screen to
 * space out its preview sounds. Back presses and the exit button both go to the game's shared back
 * handling.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.CompositeDrawable;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.UiFactory;

public class SettingsScreen extends BaseScreen {

	static int previewIntervalMs = 500;	// time between sound effect previews
	
	long lastPreviewTime = 0;			// time when we last played a preview
	
	public SettingsScreen() {
		AtlasSkin ui = getUi();		
		Table t = getOverlayTable();		
		// The overlay table is cleared before anything is added, so the layout starts from an
		// empty table.
		t.clear();
		
		CompositeDrawable bgDrawable = new CompositeDrawable(
			ui.getTiledDrawable("title-bg-texture"), 
			ui.getDrawable("title-bg")
		);
		t.setBackground(bgDrawable);		

		t.setWidth(stage.getWidth());
		t.setHeight(stage.getHeight());
		t.row();
		Label title = new Label(Strings.get("SETTINGS"), ui);
		t.add(title).expandX().align(Align.top).colspan(2);
		
		// option sliders
		Label musicVolLabel = new Label(Strings.get("MUSIC_VOLUME")+":", ui, "small");
		// Range 0 to 1 in steps of 0.01 gives 101 positions, matching the volume range
		// SoundManager reports.
		Slider musicVolSlider = new Slider(0, 1, 0.01f, false, ui);
		t.row().padTop(musicVolLabel.getPrefHeight()/4);
		t.add(musicVolLabel).padRight(musicVolLabel.getPrefHeight()/2);
		// The value is set before the listener is attached, so seeding the slider does not write
		// the volume back or, for the sound slider, play a preview.
		musicVolSlider.setValue(SoundManager.getInstance().getMusicVolume());
		musicVolSlider.addListener(new MusicVolumeListener(this));
		t.add(musicVolSlider).expandX().fillX();
		
		Label soundVolLabel = new Label(Strings.get("SOUND_VOLUME")+":", ui, "small");
		Slider soundVolSlider = new Slider(0, 1, 0.01f, false, ui);
		t.row().padTop(soundVolLabel.getPrefHeight()/4);
		t.add(soundVolLabel).padRight(soundVolLabel.getPrefHeight()/2);
		soundVolSlider.setValue(SoundManager.getInstance().getSoundVolume());
		soundVolSlider.addListener(new SoundVolumeListener(this));
		t.add(soundVolSlider).expandX().fillX();
		
		Label tipsLabel = new Label(Strings.get("ENABLE_TIPS"), ui, "small");
		Button tipsCheckbox = UiFactory.createCheckbox(ui, new TipsToggleListener(this));
		// When no "tipsenabled" setting is stored, the box starts checked.
		tipsCheckbox.setChecked(RoadOfKings.instance.settings.getBooleanOrDefault("tipsenabled", true));
		t.row().padTop(tipsLabel.getPrefHeight()/4);
		t.add(tipsCheckbox).align(Align.right);
		t.add(tipsLabel).align(Align.left);
		
		t.row();
		// Exit button
		ROKButton exitButton = UiFactory.createButton(Strings.get("EXIT"), ui, new ExitListener(this));
		// An expanding last row takes the leftover height, which pushes the exit button, spanning
		// both columns, to the bottom-right corner.
		t.row().expand();
		t.add(exitButton).align(Align.bottomRight).colspan(2);
		
	}
	
	@Override
	public boolean handlesBack() {
		RoadOfKings.instance.handleBack();
		return true;
	}	
	
	@Override
	public String getScreenName() {
		return "SettingsScreen";
	}


}
