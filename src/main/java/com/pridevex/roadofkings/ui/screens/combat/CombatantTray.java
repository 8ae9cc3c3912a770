/*
 * Lays out one side's combatant cards in a grid of slots at 60% scale, with one focused card moved
 * to full size in a reserved column. addCombatant adds a Slot and card per combatant in insertion
 * order; layout computes the grid and parks each card at its slot anchor; focus animates the old
 * focused card back to its slot and the new one forward. A focus asked for before layout is stored
 * with a pending promise, which layout replays and resolves through TrayCallback. mirrored
 * reserves the focus column on the right and fills slots right to left.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.ui.ActorActionSequence;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.PromiseAll;

public class CombatantTray extends WidgetGroup {
	private static final ShapeRenderer outlineRenderer = new ShapeRenderer();

	private static final Color[] PALETTE = {
		Color.RED,
		Color.BLUE,
		Color.GREEN,
		Color.YELLOW,
		Color.CYAN,
		Color.MAGENTA,
		Color.ORANGE,
		Color.LIGHT_GRAY,
		Color.PINK
	};

	/**
	 * Shared by every tray, so outline colours continue across trays and wrap to the first colour
	 * after the last.
	 */
	private static int nextColorIndex = 0;

	private OrderedMap slots;
	private boolean layoutDirty = true;
	private float offset;
	private float cardWidth = 0f;
	private float cardHeight = 0f;
	private float startX = 0f;
	private float startY = 0f;
	private Combatant focusedCombatant = null;
	private Combatant pendingCombatant = null;
	/**
	 * Handed out while focus is deferred; package-visible so TrayCallback can resolve and clear
	 * it.
	 */
	Promise pendingResult = null;
	private boolean drawOutline = false;
	private CombatScreen context;

	/**
	 * Also read by Slot to flip the portraits of this tray's cards.
	 */
	boolean mirrored;

	public CombatantTray(CombatScreen context, boolean mirrored) {
		slots = new OrderedMap();
		this.context = context;
		setTouchable(Touchable.childrenOnly);
		this.mirrored = mirrored;
	}

	public void invalidate() {
		super.invalidate();

		layoutDirty = true;
	}

	public void addCombatant(Combatant combatant, AtlasSkin skin) {
		Slot slot = new Slot(this, combatant, skin);
		slot.setColor(PALETTE[nextColorIndex++]);
		if (nextColorIndex >= PALETTE.length) {
			nextColorIndex = 0;
		}
		slots.put(combatant, slot);

		CombatantCard card = slot.getCard();
		addActor(card);
		// Layout reserves room for the largest card seen, not the latest one.
		cardWidth = Math.max(cardWidth, card.getWidth());
		cardHeight = Math.max(cardHeight, card.getHeight());
	}

	/**
	 * Lets two trays use the taller card height so their vertical placement matches.
	 */
	public void mergeHeight(CombatantTray other) {
		cardHeight = Math.max(cardHeight, other.cardHeight);
	}

	public void clear() {
		slots.clear();
		clearChildren();
	}

	public void layout() {
		layoutDirty = false;
		float x0 = 0f;
		float w = getWidth();
		float h = getHeight();

		// Width left for slots after reserving the focused card's column.
		float aWidth = w - cardWidth;

		if (mirrored) {
			startX = aWidth;
		} else {
			startX = 0;
			x0 += cardWidth;
		}

		startY = 0;
		// The focused card sits offset from the bottom when it fits; otherwise it is pushed down
		// to touch the top, or to 0 when the tray is shorter than the card.
		if (h >= cardHeight) {
			if (h - offset < cardHeight) {
				startY = Math.max(0, h - cardHeight);
			} else {
				startY = offset;
			}
		}

		float slotWidth = cardWidth * 0.6f;
		float slotHeight = cardHeight * 0.6f;

		x0 += slotWidth / 2;
		aWidth -= slotWidth;
		float aHeight = h;

		Array slotArray = slots.values().toArray();

		// Example: width 1000, cardWidth 200, cardHeight 300, height 500 and 7 slots give
		// slotWidth 120, aWidth 680, 5 columns, 2 rows, rowHeight 160 and colWidth 136.
		int cols = Math.max(1, (int)(aWidth / slotWidth));
		int rows = Math.max(1, (slotArray.size + cols - 1) / cols);

		float rowHeight = (aHeight - slotHeight) / rows;
		float colWidth = aWidth / cols;

		int col = 0;
		int row = 0;

		float partialAdjustX = 0f;
		for (int i = 0, len = slotArray.size; i < len; ++i) {
			Slot slot = (Slot)slotArray.get(i);

			CombatantCard card = slot.getCard();

			float cardInnerWidth = card.getWidth() * 0.6f;
			float cardInnerHeight = card.getHeight() * 0.6f;

			// Only a final row shorter than cols is centred: with 7 slots and 5 columns, slot 5
			// starts it with partialAdjustX (5 - 2) * 136 / 2 = 204.
			boolean lastRow = slotArray.size - i < cols;
			if (col == 0 && lastRow) {
				//set up offset for this row
				partialAdjustX = (cols - (slotArray.size - i)) * colWidth / 2;
			}
			if (mirrored) {
				slot.setX(x0 + aWidth - (col + 1)*colWidth - partialAdjustX);
			} else {
				slot.setX((col * colWidth) + x0 + partialAdjustX);
			}
			slot.setY(0f + row * rowHeight);
			slot.setWidth(colWidth);
			slot.setHeight(rowHeight);

			// Shrinks the cell to the card's 60% size and centres it: a 136 wide cell around a 120
			// wide card moves right by 8.
			if (slot.getWidth() > cardInnerWidth) {
				float cardDiff = slot.getWidth() - cardInnerWidth;

				slot.setX(slot.getX() + cardDiff / 2);
				slot.setWidth(cardInnerWidth);
			}

			if (slot.getHeight() > cardInnerHeight) {
				float cardDiff = slot.getHeight() - cardInnerHeight;

				slot.setY(slot.getY() + cardDiff / 2);
				slot.setHeight(cardInnerHeight);
			}

			//figure out offset for overlap
			float ratio = 0.5f;
			// With several rows, row r anchors at (r + 0.5) / rows of the cell width, staggering
			// overlapping cards; one row anchors at the middle.
			if (rows > 1) {
				ratio = (row + 0.5f) * (1f/rows);
				if (mirrored) {
					ratio = 1f - ratio;
				}
			}
			slot.setOffset(ratio * slot.getWidth() - slotWidth / 2, 0.5f * slot.getHeight());

			// Each card goes behind those placed before it, so the first slot is drawn in front.
			card.toBack();

			++col;
			if (col >= cols) {
				col = 0;
				++row;
			}
		}

		// Replays a focus deferred while layout was dirty and resolves its shared promise through
		// TrayCallback.
		if (pendingCombatant != null) {
			Promise result = focus(pendingCombatant);
			result.then(new TrayCallback(this));
			pendingCombatant = null;
		}
	}

	public void setOffset(float value) {
		this.offset = value;
		this.invalidate();
	}

	public void drawDebug() {
		if (drawOutline) {
			Vector2 v = localToStageCoordinates(new Vector2(0, 0));
			outlineRenderer.begin(ShapeRenderer.ShapeType.Line);
			for (Slot slot : (Iterable<Slot>)slots.values()) {
				slot.drawOutline(outlineRenderer, v.x, v.y);
			}
			outlineRenderer.setColor(Color.BLACK);
			outlineRenderer.rect(v.x, v.y, getWidth(), getHeight());
			outlineRenderer.end();
		}
	}

	public float getPrefWidth() {
		// The tray asks to fill the stage, so it must be on one when measured.
		return getStage().getWidth();
	}

	public float getPrefHeight() {
		return getStage().getHeight();
	}

	public float getMinWidth() {
		return 0f;
	}

	public float getMinHeight() {
		return 0f;
	}

	public Promise focus(Combatant combatant) {
		Promise result;

		if (focusedCombatant == combatant) {
			//already focused
			result = Promise.resolvedWith(null);
		} else if (layoutDirty) {
			//layout isn't valid yet, defer action until after layout
			pendingCombatant = combatant;

			// Calls made before layout share one promise, and the last combatant requested is the
			// one focused.
			if (pendingResult == null) {
				pendingResult = new Promise();
			}
			result = pendingResult;
		} else {
			Array actionSequences = new Array();

			//current layout is good, update actions
			for (Object obj : slots.keys()) {
				Combatant c = (Combatant)obj;

				boolean active = c == combatant;
				Slot slot = (Slot)slots.get(c);
				CombatantCard card = slot.getCard();

				card.setHighlighted(active);

				ActorActionSequence actions = null;

				if (active) {
					//enlarged card
					float yPos = startY;
					if (c.jsGet_alignTop()) {
						// Shorter alignTop cards are raised so their top lines up with the tallest
						// card.
						yPos += cardHeight - card.getHeight();
					}
					float xPos = startX;
					if (mirrored) {
						// startX uses the widest card, so a narrower one is pushed right until its
						// right edge meets the tray's.
						xPos = Math.max(xPos, getWidth() - card.getWidth());
					}
					ParallelAction action = Actions.parallel(Actions.moveTo(xPos, yPos, 0.5f), Actions.scaleTo(1, 1, 0.5f));
					actions = new ActorActionSequence(card, action);
				} else if (focusedCombatant == c) {
					//card shrinking from focus to slot
					float x0 = slot.getX() + slot.getOffsetX();
					float y0 = slot.getY();
					// Sends the previously focused card back to its slot anchor at 60% scale;
					// other unfocused cards are not moved.
					float x1 = x0;
					float y1 = y0 + slot.getOffsetY();
					ParallelAction action = Actions.parallel(Actions.moveTo(x1, y1, 0.5f), Actions.scaleTo(0.6f, 0.6f, 0.5f));
					actions = new ActorActionSequence(card, action);
				}

				if (actions != null) {
					actions.execute();
					actionSequences.add(actions);
				}
			}

			focusedCombatant = combatant;
			result = new PromiseAll(actionSequences);
		}

		return result;
	}

	public Combatant getFocusedCombatant() {
		return focusedCombatant;
	}

	public CombatantCard getFocusedCard() {
		CombatantCard card = null;
		if (focusedCombatant != null) {
			Slot slot = (Slot)slots.get(focusedCombatant);
			if (slot != null) {
				card = slot.getCard();
			}
		}
		return card;
	}

	public Promise showEffect(Combatant combatant, String effectName, String magicWordEffect) {
		Promise result;
		Slot slot = (Slot)slots.get(combatant);
		if (slot != null) {
			CombatantCard card = slot.getCard();
			result = card.playEffect(context, effectName, magicWordEffect);
		} else {
			result = Promise.resolvedWith(null);
		}

		return result;
	}

	public void refreshCards() {
		for (Object obj : slots.values()) {
			((Slot)obj).getCard().playEffect(context, null, null);
		}
	}
}
