/*
 * Builds the game's standard UI pieces from a skin or an atlas skin. These are buttons and
 * checkboxes that play a click sound, buttons that show a lock for locked options, atlas drawables
 * found through name fallbacks, and image or particle actors.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.script.LockedOption;

public class UiFactory {
	public static ROKButton createButton(Object label, Skin skin, ClickListener listener) {
		return createButton(label, skin, listener, "default");
	}

	public static ROKButton createButton(Object label, Skin skin, final ClickListener listener, String style) {
		ROKButton button = new ROKButton(label, skin, style);
		// This is added as a capture listener so the click sound plays before the button's own
		// listeners run, and it plays on locked buttons too.
		button.addCaptureListener(new ClickSoundListener());
		boolean locked = false;

		if (label instanceof LockedOption) {
			LockedOption option = (LockedOption) label;
			// A button is rebuilt only when its label is a LockedOption whose lock id the platform
			// reports as locked. It then shows the expanded label plus a top-aligned lock image
			// and takes its new preferred size. The caller's listener is handed to
			// LockedClickListener instead of being added directly.
			if (RoadOfKings.instance.getPlatform().isLocked(option.jsGet_lockId())) {
				locked = true;
				button.clear();
				button.add(button.getLabel()).expand();
				Image lock = new Image(skin.getDrawable("lock"));
				button.add(lock).padTop(2).align(Align.top);
				button.setWidth(button.getPrefWidth());
				button.setHeight(button.getPrefHeight());
				button.invalidate();
				button.addListener(new LockedClickListener(option, listener));
			}
		}

		// This adds 4 to each side on top of the style's padding, so a style padding of 6 becomes
		// 10.
		float padding = 4.0f * 1.0f;
		button.padLeft(button.getPadLeft() + padding);
		button.padTop(button.getPadTop() + padding);
		button.padRight(button.getPadRight() + padding);
		button.padBottom(button.getPadBottom() + padding);

		if (listener != null && !locked) {
			button.addListener(listener);
		}
		return button;
	}

	public static Button createCheckbox(Skin skin, ClickListener listener) {
		Button button = new Button(skin, "checkbox");
		button.addCaptureListener(new CheckboxClickListener());
		if (listener != null) {
			button.addListener(listener);
		}
		return button;
	}

	public static AtlasRegion findRegion(AtlasSkin atlasSkin, String name) {
		AtlasRegion region = atlasSkin.getAtlasRegion(name);
		// For a missing name with a dash, "knight-3" tries "knight-1" and then "knight". A name
		// without a dash, such as "knight", tries "knight-1". Both cases then try "default", which
		// may still return null. Only the text after the last dash is cut.
		if (region == null) {
			if (name.contains("-")) {
				int pos = name.lastIndexOf('-');
				String baseName = name.substring(0, pos);
				region = atlasSkin.getAtlasRegion(baseName + "-1");
				if (region != null) {
					return region;
				}

				region = atlasSkin.getAtlasRegion(baseName);
				if (region != null) {
					return region;
				}
			} else {
				region = atlasSkin.getAtlasRegion(name + "-1");
				if (region != null) {
					return region;
				}
			}

			region = atlasSkin.getAtlasRegion("default");
		}

		return region;
	}

	public static Drawable createDrawable(AtlasSkin atlasSkin, String name, boolean flip) {
		AtlasRegion region = findRegion(atlasSkin, name);
		// The region must carry a split entry, ordered left, right, top, bottom. The crop keeps
		// only the center: a 40x30 region with splits 5, 5, 4, 4 gives a 30x22 region at offset 5,
		// 4.
		int[] splits = region.findValue("split");
		int x = splits[0];
		int y = splits[2];
		int width = region.getRegionWidth() - splits[1] - splits[0];
		int height = region.getRegionHeight() - splits[3] - splits[2];
		TextureRegion newRegion = new TextureRegion(region, x, y, width, height);

		// The flip is horizontal only and applies to the new region, not to the atlas region.
		newRegion.flip(flip, false);

		return new TextureRegionDrawable(newRegion);
	}

	public static Actor createActor(Skin skin, String drawableName, boolean flipped, boolean particle) {
		Actor actor;

		if (particle) {
			FileHandle parent = RoadOfKings.instance.getAsset("art/characterfx.xml");
			ParticleEffect effect = new ParticleEffect();
			// Particle images are loaded from the directory that holds art/characterfx.xml, and
			// the flipped flag has no effect on particles.
			effect.load(RoadOfKings.instance.getAsset(String.format("art/%s.prt", drawableName)), parent.parent());
			actor = new ParticleActor(effect);
		} else {
			Drawable drawable = skin.getDrawable(drawableName);

			// An AnimatedDrawable is rebuilt with the flip flag. A texture region drawable is
			// flipped on a fresh region copy, so the skin's region stays unflipped. Any other
			// drawable type is used as it is, even when flipped is set.
			if (drawable instanceof AnimatedDrawable) {
				drawable = new AnimatedDrawable((AnimatedDrawable) drawable, flipped);
			} else if (drawable instanceof TextureRegionDrawable && flipped) {
				TextureRegion region = new TextureRegion(skin.getRegion(drawableName));
				region.flip(flipped, false);
				drawable = new TextureRegionDrawable(region);
			}

			actor = new Image(drawable);
		}

		return actor;
	}
}
