/*
 * Tip bubble that points an arrow at a target actor, or sits centred on the stage when it has
 * none. hide stretches the popup over the stage and picks an arrow direction from where the
 * target's centre lies. It then lays out the text within the room beside the arrow, butts the
 * bubble against the arrow and clamps it inside the central 80% of the stage. placeNearTarget
 * writes the arrow and maxWidth, and fillContent reads maxWidth.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.UiFactory;

public class TipPopup extends BasePopup {
	private Label label;
	private Image arrow;
	private Actor target;
	private float arrowX;
	private float arrowY;
	private float maxWidth;
	private ArrowDirection arrowDirection;

	public TipPopup(AtlasSkin uiContext, String text, Actor target) {
		super(uiContext, true);
		this.target = target;
		label = new Label(text, uiContext);
		label.setAlignment(Align.center);
		content.setBackground((Drawable)null);
	}
	
	@Override
	public void hide(Stage stage) {
		setX(0);
		setY(0);
		setWidth(stage.getWidth());
		setHeight(stage.getHeight());
		// Placement runs before layoutContent because it sets maxWidth, the wrap limit that
		// fillContent uses.
		placeNearTarget(stage);
		layoutContent();
		float width = content.getWidth();
		float height = content.getHeight();
		float stageWidth = stage.getWidth();
		float stageHeight = stage.getHeight();
		float x, y;
		switch (arrowDirection) {
		case N:
			// Each side case puts the bubble against the arrow's edge away from the target; for
			// example, N puts the bubble's top at the arrow's bottom, centred on arrowX.
			y = arrow.getY() - height;
			x = arrowX - width / 2f;
			break;
		case S:
			y = arrow.getY() + arrow.getHeight();
			x = arrowX - width / 2f;
			break;
		case E:
			x = arrow.getX() - width;
			y = arrowY - height / 2f;
			break;
		case W:
			x = arrow.getX() + arrow.getWidth();
			y = arrowY - height / 2f;
			break;
		case NE:
			x = arrow.getX() - width;
			y = arrow.getY() - height;
			break;
		case NW:
			x = arrow.getX() + arrow.getWidth();
			y = arrow.getY() - height;
			break;
		case SE:
			x = arrow.getX() - width;
			y = arrow.getY() + arrow.getHeight();
			break;
		case SW:
			x = arrow.getX() + arrow.getWidth();
			y = arrow.getY() + arrow.getHeight();
			break;
		default:
			// With no target, the bubble is centred on the stage.
			x = (stageWidth - width) / 2f;
			y = (stageHeight - height) / 2f;
			break;
		}
		// Keeps the bubble between 10% and 90% of the stage. On a stage 1000 wide, a bubble 300
		// wide at x 50 moves to 100, and one at 800 moves back to 600.
		x = Math.min(Math.max(x, stageWidth * .1f), stageWidth * .9f - width);
		y = Math.min(Math.max(y, stageHeight * .1f), stageHeight * .9f - height);
		content.setPosition(x, y);
	}

	@Override
	public void fillContent(Table content) {
		label.setWrap(false);
		label.layout();
		float prefWidth = label.getPrefWidth();
		// Text wider than maxWidth wraps at that width; narrower text keeps its natural width.
		if (prefWidth > maxWidth) {
			prefWidth = maxWidth;
			label.setWrap(true);
			label.setWidth(maxWidth);
			label.layout();
		}
		content.setBackground(uiContext.getDrawable("tipbg"));
		content.add(label).minWidth((int)prefWidth).expand();
		content.row();
		ROKButton disableButton = UiFactory.createButton("Disable Tips", uiContext, new TipDisableListener(this), "small");
		content.add(disableButton).align(Align.right).pad(disableButton.getPrefHeight()/4f);
		ROKButton okButton = UiFactory.createButton("OK", uiContext, new TipCloseListener(this), "small");
		content.add(okButton).align(Align.right);
		content.layout();
	}
	
	private void placeNearTarget(Stage stage) {
		float stageWidth = stage.getWidth();
		float stageHeight = stage.getHeight();
		if (target != null) {
			Vector2 targetPos = target.localToStageCoordinates(new Vector2());
			float width = target.getWidth();
			float height = target.getHeight();
			Vector2 center = new Vector2(targetPos);
			center.add(width / 2f, height / 2f);
			// The target's centre picks a column of thirds: the left and right columns point the
			// arrow sideways or diagonally, and the middle column points it up or down.
			if (center.x < stageWidth / 3f) {
				// The arrow starts at the target's right edge. It sits at the target's top in the
				// bottom third, at its bottom in the top third, and at its centre height between
				// them.
				arrowX = targetPos.x + width;
				if (center.y < stageHeight / 3f) {
					arrowY = targetPos.y + height;
					arrowDirection = ArrowDirection.SW;
				} else if (center.y > stageHeight / 3f * 2f) {
					arrowY = targetPos.y;
					arrowDirection = ArrowDirection.NW;
				} else {
					arrowY = center.y;
					arrowDirection = ArrowDirection.W;
				}
			} else if (center.x > stageWidth / 3f * 2f) {
				arrowX = targetPos.x;
				if (center.y < stageHeight / 3f) {
					arrowY = targetPos.y + height;
					arrowDirection = ArrowDirection.SE;
				} else if (center.y > stageHeight / 3f * 2f) {
					arrowY = targetPos.y;
					arrowDirection = ArrowDirection.NE;
				} else {
					arrowY = center.y;
					arrowDirection = ArrowDirection.E;
				}
			} else {
				arrowX = center.x;
				// The middle column splits at half height instead: above that line the arrow sits
				// under the target, otherwise above it.
				if (center.y > stageHeight / 2f) {
					arrowY = targetPos.y;
					arrowDirection = ArrowDirection.N;
				} else {
					arrowY = targetPos.y + height;
					arrowDirection = ArrowDirection.S;
				}
			}
			// The previous arrow is removed, so repeated placement leaves only one.
			if (arrow != null) {
				arrow.remove();
			}
			Drawable arrowDrawable = uiContext.getDrawable("tiparrow-" + arrowDirection.toString().toLowerCase());
			arrow = new Image(arrowDrawable);
			placeArrow(stage);
			addActor(arrow);
		} else {
			arrowDirection = ArrowDirection.NONE;
			// Without a target, the wrap limit is 80% of the full stage width less the tip
			// background's minimum width.
			maxWidth = stageWidth * .8f - uiContext.getDrawable("tipbg").getMinWidth();
		}
	}
	
	private void placeArrow(Stage stage) {
		float stageWidth = stage.getWidth();
		
		switch (arrowDirection) {
		case N:
			arrow.setX(arrowX - arrow.getHeight()/2);
			arrow.setY(arrowY - arrow.getHeight());
			break;
		case S:
			arrow.setX(arrowX - arrow.getHeight()/2);
			arrow.setY(arrowY);
			break;
		case W:
			arrow.setX(arrowX);
			arrow.setY(arrowY - arrow.getHeight()/2);
			// West-pointing arrows leave only the width to the right of the arrow for text, and
			// east-pointing ones only the width to its left.
			stageWidth -= arrow.getX() + arrow.getWidth();
			break;
		case E:
			arrow.setX(arrowX - arrow.getWidth());
			arrow.setY(arrowY - arrow.getHeight()/2);
			stageWidth = arrow.getX();
			break;
		case NW:
			arrow.setX(arrowX);
			arrow.setY(arrowY - arrow.getHeight());
			stageWidth -= arrow.getX() + arrow.getWidth();
			break;
		case NE:
			arrow.setX(arrowX - arrow.getWidth());
			arrow.setY(arrowY - arrow.getHeight());
			stageWidth = arrow.getX();
			break;
		case SW:
			arrow.setX(arrowX);
			arrow.setY(arrowY);
			stageWidth -= arrow.getX() + arrow.getWidth();
			break;
		case SE:
			arrow.setX(arrowX - arrow.getWidth());
			arrow.setY(arrowY);
			stageWidth = arrow.getX();
			break;
		}

		// Example: an 800-wide stage with a west arrow ending at x 120 leaves 680, so maxWidth is
		// 544 minus the background's minimum width; N and S keep the full stage width.
		maxWidth = stageWidth * .8f - uiContext.getDrawable("tipbg").getMinWidth();
	}
}
