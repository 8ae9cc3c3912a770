/*
 * Holds a wrapped action back for a random number of seconds between minDelay and maxDelay, then
 * forwards any frame time left past the delay so the wrapped action loses none.
 */
package com.pridevex.roadofkings.ui.actions;

import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.pridevex.roadofkings.util.SeededRandom;

/**
 * Delays the wrapped action by a random time between the minimum and maximum delay.
 */
public class RandomDelayAction extends DelegateAction {
	private float minDelay;
	private float maxDelay;
	
	private float delay;
	private float elapsed;
	private boolean started = false;
	

	@Override
	protected boolean delegate(float delta) {
		// The delay is drawn on the first act, not at creation, so setters called after the action
		// is obtained still apply.
		chooseDelay();
		if (elapsed < delay) {
			elapsed += delta;
			if (elapsed < delay) {
				return false;
			} else {
				// Example: with a delay of 1.0, elapsed at 0.95 and a delta of 0.1, elapsed
				// becomes 1.05 and the wrapped action acts with 0.05.
				delta = elapsed - delay;
			}
		}
		return action == null ? true : action.act(delta);
	}
	
	private void chooseDelay() {
		if (!started) {
			started = true;
			delay = SeededRandom.nextFloatInRange(minDelay, maxDelay, false);
		}
	}
	
	@Override
	public void restart() {
		super.restart();
		// Clearing started makes the next run draw a fresh random delay.
		started = false;
		elapsed = 0f;
	}

	public void setMinDelay(float minDelay) {
		this.minDelay = minDelay;
	}

	public void setMaxDelay(float maxDelay) {
		this.maxDelay = maxDelay;
	}

}
