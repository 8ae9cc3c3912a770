/*
 * Holds one grid cell's rectangle and card anchor offset as computed by CombatantTray, and owns
 * that cell's card, built at 60% scale and flipped with the tray. Coordinates are in tray space;
 * setOffset alone moves the card, so setX and setY must come before it. The colour tints only the
 * debug outline.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.ui.AtlasSkin;

class Slot {
	private float x;
	private float y;
	private float width;
	private float height;
	private float offsetX;
	private float offsetY;
	private Color color;
	final CombatantTray tray;
	private CombatantCard card;

	public Slot(CombatantTray tray, Combatant combatant, AtlasSkin skin) {
		this.tray = tray;
		this.card = new CombatantCard(combatant, skin, tray.mirrored);
		this.card.setScale(0.6f);
	}

	public CombatantCard getCard() {
		return card;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		card.setX(x + this.offsetX);
		card.setY(y + this.offsetY);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void drawOutline(ShapeRenderer renderer, float x0, float y0) {
		renderer.setColor(color);
		renderer.rect(x + x0, y + y0, width, height);
		// The circle marks the anchor height at the horizontal centre of the card at 60% scale.
		renderer.circle(x + x0 + offsetX + card.getWidth() * 0.6f / 2, y + y0 + offsetY, 5f);
	}
}
