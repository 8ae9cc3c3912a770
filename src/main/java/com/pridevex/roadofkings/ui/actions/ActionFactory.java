/*
 * Static builders that take scene2d actions from the library's per-class pools through
 * Actions.action and set them up in one call, so callers can drop them straight into sequences or
 * parallels.
 */
package com.pridevex.roadofkings.ui.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ActionFactory {
	public static AddActorAction addActor(Actor child) {
		AddActorAction result = Actions.action(AddActorAction.class);
		result.setChild(child);
		return result;
	}
	
	public static PixelSnapMoveAction moveTo(float x, float y, float duration) {
		// A null interpolation leaves the move linear, because scene2d only applies an
		// interpolation when one is set.
		return moveTo(x, y, duration, null);
	}
	
	public static PixelSnapMoveAction moveTo(float x, float y, float duration, Interpolation interpolation) {
		PixelSnapMoveAction result = Actions.action(PixelSnapMoveAction.class);
		result.setPosition(x, y);
		result.setDuration(duration);
		result.setInterpolation(interpolation);
		return result;
	}
	
	public static PlaySoundAction playSound(String name) {
		PlaySoundAction result = Actions.action(PlaySoundAction.class);
		result.setSoundName(name);
		return result;
	}
	
	/**
	 * No wrapped action is set here, so callers attach one with setAction; with none, the action
	 * just waits and then finishes.
	 */
	public static RandomDelayAction randomDelay(float minDelay, float maxDelay) {
		RandomDelayAction result = Actions.action(RandomDelayAction.class);
		result.setMinDelay(minDelay);
		result.setMaxDelay(maxDelay);
		return result;
	}
}
