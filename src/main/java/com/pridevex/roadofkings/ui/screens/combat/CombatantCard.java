/*
 * Draws a combatant as a portrait with a small endurance bar along its top and keeps the card in
 * step with the combatant's state. The constructor centres an inner content group on its own
 * origin, so scaling it shrinks or restores the card about its middle. It then applies the
 * starting state through playEffect with no screen. After each change, playEffect syncs the bar
 * and knocked-out icon and, with a screen and outside replay, returns a promise for damage text or
 * an effect, then a death or revival animation.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.ui.ActorActionSequence;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.EnduranceBar;
import com.pridevex.roadofkings.ui.EnduranceBar.Mode;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.ui.actions.ActionFactory;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.PromiseAll;

public class CombatantCard extends Group {
	public Combatant combatant;

	private boolean knockedOutShown;
	private EnduranceBar enduranceBar;
	private Image portrait;
	private Image knockedOutIcon;
	private Group content;
	private boolean flipped;

	public CombatantCard(Combatant combatant, AtlasSkin skin, boolean flipped) {
		super();

		this.combatant = combatant;
		this.flipped = flipped;
		knockedOutShown = false;

		content = new Group();

		enduranceBar = new EnduranceBar(this.combatant.jsGet_maxEndurance(), Mode.TINY, skin);
		enduranceBar.updateFrom(this.combatant);

		TextureRegion region = new TextureRegion(UiFactory.findRegion(skin, this.combatant.getIconName()));
		// Flipping a copy leaves the skin's shared region untouched, so only mirrored cards draw
		// the portrait reversed.
		region.flip(flipped, false);
		TextureRegionDrawable drawablePortrait = new TextureRegionDrawable(region);
		portrait = new Image(drawablePortrait);

		//bar at its minimum height and as wide as the portrait
		enduranceBar.setHeight(enduranceBar.getMinHeight());
		enduranceBar.setWidth(portrait.getWidth());

		float groupWidth = portrait.getWidth();
		float groupHeight = portrait.getHeight() + enduranceBar.getHeight();

		//content group holds bar and portrait, sized to fit both
		content.addActor(enduranceBar);
		content.addActor(portrait);
		content.setWidth(groupWidth);
		content.setHeight(groupHeight);

		Drawable knockedOutDrawable = skin.getDrawable("knockedOut_icon");
		knockedOutIcon = new Image(knockedOutDrawable, Scaling.fit);
		knockedOutIcon.setWidth(Math.min(knockedOutDrawable.getMinWidth(), groupWidth));

		//center portrait and bar on the content group's origin
		portrait.setPosition(-groupWidth/2, -groupHeight/2);
		// Children sit around the content origin, bar along the top and portrait below; shifting
		// content by half its size then puts them inside the card's own bounds.
		enduranceBar.setPosition(-groupWidth/2, groupHeight/2 - enduranceBar.getHeight());
		content.setX(groupWidth/2);
		content.setY(groupHeight/2);

		addActor(content);

		setWidth(groupWidth);
		setHeight(groupHeight);

		// With no screen this takes the quiet branch below, so a combatant already dead starts at
		// scale zero without the death animation.
		playEffect(null, null, null);
	}

	public Promise playEffect(final CombatScreen context, String effectName, String magicWordEffect) {
		Promise result = null;
		// A drop in the bar's value after updateFrom shows as damage: 30 to 22 gives "-8", and the
		// int cast truncates fractions.
		float oldUsed = this.enduranceBar.getValue();

		enduranceBar.updateFrom(this.combatant);
		enduranceBar.setBorderEnabled(!combatant.isDead());

		// The icon shows only for a living but unconscious combatant and is added once, using its
		// parent as the flag.
		if (!combatant.isDead() && combatant.isUnconscious()) {
			if (knockedOutIcon.getParent() == null) {
				content.addActor(knockedOutIcon);

				float iconWidth = knockedOutIcon.getWidth();
				float iconHeight = knockedOutIcon.getHeight();

				// Centred horizontally, with its bottom a third of its height below the card's
				// middle.
				knockedOutIcon.setPosition(-iconWidth/2, -iconHeight/3);
			}
		} else if (knockedOutIcon.getParent() != null) {
			knockedOutIcon.remove();
		}

		if(!RoadOfKings.instance.isReplaying() && context != null) {
			float newUsed = enduranceBar.getValue();

			// Damage text wins over effectName: the named effect plays only when endurance did not
			// drop, while magicWordEffect only accompanies damage.
			if (newUsed < oldUsed) {
				result = showFloatingText(context, "-" + Integer.toString((int)(oldUsed - newUsed)), magicWordEffect);
			} else if (effectName != null) {
				result = context.playCharacterEffect(this, effectName, flipped);
			}

			ActorActionSequence sequence = null;
			// knockedOutShown records whether the card is shrunk for death, so the shrink and the
			// bounce back each play once per change of state.
			if (this.combatant.isDead() && !this.knockedOutShown) {
				this.knockedOutShown = true;
				SequenceAction actionSequence = Actions.sequence(Actions.scaleTo(0, 0, 0.5f, Interpolation.swingIn), ActionFactory.playSound(SoundFiles.deathSound));
				sequence = new ActorActionSequence(content, actionSequence);
			} else if (!this.combatant.isDead() && this.knockedOutShown) {
				this.knockedOutShown = false;
				ScaleToAction action = Actions.scaleTo(1, 1, 1f, Interpolation.bounceOut);
				sequence = new ActorActionSequence(content, action);
			}

			// When text or an effect is already playing, the scale animation is queued behind it
			// through CardCallback and that earlier promise is returned.
			if (sequence != null) {
				if (result == null) {
					result = sequence;
				} else {
					result.then(new CardCallback(this), sequence);
				}
			}
		} else {
			if (this.combatant.isDead() && !this.knockedOutShown) {
				this.knockedOutShown = true;
				content.setScale(0f, 0f);
			}
		}

		return result == null ? Promise.resolvedWith(null) : result;
	}

	/**
	 * Floats the white text from the card's top centre and, when given, plays the magic word
	 * effect alongside; the PromiseAll waits for both.
	 */
	private Promise showFloatingText(CombatScreen context, String effectStr, String magicWordEffect) {
		Array promises = new Array();

		float xPosition = getWidth() / 2;
		float yPosition = getHeight();

		Promise result;

		result = context.showFloatingText(effectStr, Color.WHITE, xPosition, yPosition, Align.center, this);
		promises.add(result);

		if (magicWordEffect != null) {
			result = context.playCharacterEffect(this, magicWordEffect, flipped);
			promises.add(result);
		}

		return new PromiseAll(promises);
	}

	public String toString() {
		return combatant.toString();
	}

	/**
	 * Tints portrait and bar in place: full colour when highlighted, half brightness otherwise,
	 * with alpha left as it is.
	 */
	public void setHighlighted(boolean highlighted) {
		Color color = portrait.getColor();
		Color barColor = enduranceBar.getColor();
		if (highlighted) {
			color.b = barColor.b = 1.0f;
			color.g = barColor.g = 1.0f;
			color.r = barColor.r = 1.0f;
		} else {
			color.b = barColor.b = 0.5f;
			color.g = barColor.g = 0.5f;
			color.r = barColor.r = 0.5f;
		}
	}

	public EnduranceBar getEnduranceBar() {
		return enduranceBar;
	}
}
