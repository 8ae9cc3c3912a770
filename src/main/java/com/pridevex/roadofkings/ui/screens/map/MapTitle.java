/*
 * Builds a hex title group once: the icon actor at the origin and a text label offset toward one
 * of the six hex sides. The three fields are kept so the title can be saved.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.pridevex.roadofkings.sim.Direction;

/**
 * A title on a hex: the icon on the hex centre (the group's origin) and the text at the hex edge
 * on the given side, growing away from the hex.
 */
class MapTitle extends Group {
	final String icon;
	final Direction direction;
	final String text;

	MapTitle(MapScreen screen, String icon, Direction direction, String text, float hexWidth, float hexHeight) {
		this.icon = icon;
		this.direction = direction;
		this.text = text;
		addActor(screen.createMapActor(icon));
		Label label = new Label(text, screen.getUi(), "small");
		// The label is sized first because an aligned setPosition uses its width and height.
		label.setSize(label.getPrefWidth(), label.getPrefHeight());
		switch (direction) {
		case N:
			// Example with a 64x56 hex: N puts the label's bottom centre at (0, 28), and NE puts
			// its bottom-left corner at (32, 14), a quarter of the height up the right edge.
			label.setPosition(0, hexHeight / 2, Align.bottom);
			break;
		case NE:
			label.setPosition(hexWidth / 2, hexHeight / 4, Align.bottomLeft);
			break;
		case SE:
			label.setPosition(hexWidth / 2, -hexHeight / 4, Align.topLeft);
			break;
		case S:
			label.setPosition(0, -hexHeight / 2, Align.top);
			break;
		case SW:
			label.setPosition(-hexWidth / 2, -hexHeight / 4, Align.topRight);
			break;
		case NW:
			label.setPosition(-hexWidth / 2, hexHeight / 4, Align.bottomRight);
			break;
		}
		addActor(label);
	}
}
