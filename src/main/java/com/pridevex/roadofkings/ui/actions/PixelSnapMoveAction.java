package com.pridevex.roadofkings.ui.actions;

import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

/**
 * MoveToAction that keeps actor's x and y aligned to nearest pixel.
 */
public class PixelSnapMoveAction extends MoveToAction {
	@Override
	protected void update(float percent) {
		super.update(percent);
		float x = Math.round(actor.getX());
		float y = Math.round(actor.getY());
		actor.setPosition(x, y);
	}
}
