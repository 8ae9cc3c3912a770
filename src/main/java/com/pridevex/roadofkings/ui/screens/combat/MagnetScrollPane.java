/*
 * Scrolls its widget horizontally and snaps to whichever magnet x position lies nearest the
 * viewport centre, painting direction arrows beneath the content and a vignette over both edges.
 * On each act with auto snap on, the nearest magnet is chosen and, unless the user is flinging or
 * panning, set as the scroll target before ScrollPane animates. The first draw moves the style's
 * nine-patch background out of the style so the pane paints it itself under the arrows. setMagnets
 * must be called before act or drawMagnets runs.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.NullSafePair;

public class MagnetScrollPane extends ScrollPane {
	/**
	 * NullSafePair entries: first is the Float x in widget space, second the Float y used only by
	 * the debug marks.
	 */
	private Array magnets;
	private float targetScroll;
	private NinePatchDrawable background;
	private boolean debug;
	private boolean autoSnap;
	private ShapeRenderer debugRenderer;
	private int magnetIndex;
	private TextureRegion vignette;
	private TextureRegion arrowLeft;
	private TextureRegion arrowRight;

	public MagnetScrollPane(Actor widget, Skin skin) {
		super(widget, skin);

		this.debug = false;
		this.autoSnap = true;
		this.debugRenderer = new ShapeRenderer();
		this.magnetIndex = -1;
		this.vignette = skin.getRegion("vignette-targettray");
		this.arrowLeft = skin.getRegion("directionarrow_l");
		this.arrowRight = skin.getRegion("directionarrow_r");
	}

	public void act(float delta) {
		// Snapping runs before super.act, so ScrollPane moves toward the new target in the same
		// frame.
		if (autoSnap) {
			snapToMagnet();

			if (!isFlinging() && !isPanning()) {
				scrollX(targetScroll);
			}
		}

		super.act(delta);

		if (debug) {
			RoadOfKings.instance.addDebugLine("Scroll: %f", getScrollX());
			RoadOfKings.instance.addDebugLine("Visual Scroll: %f", getVisualScrollX());
			RoadOfKings.instance.addDebugLine("Widget Offset: %f", getWidget().getX());

			if (magnetIndex != -1) {
				RoadOfKings.instance.addDebugLine("Magnet: %d (%f)", magnetIndex, ((NullSafePair)magnets.get(magnetIndex)).first);
			} else {
				RoadOfKings.instance.addDebugLine("Magnet: Not Set");
			}

			RoadOfKings.instance.addDebugLine("Magnet Scroll Target: %f", targetScroll);
		}
	}

	/**
	 * Picks the magnet whose x, shifted by the widget's offset, is closest to the viewport centre.
	 * Example: a width of 400 and a magnet at 700 give targetScroll 500. With no magnets, the
	 * previous target stays.
	 */
	private void snapToMagnet() {
		float offset = getWidget().getX();
		float w = getWidth() / 2;
		float lastDiff = Float.MAX_VALUE;

		for (int i = 0; i < magnets.size; ++i) {
			NullSafePair magnet = (NullSafePair)magnets.get(i);
			float xPos = ((Float)magnet.first).floatValue();
			float diff = Math.abs(xPos + offset - w);
			if (diff < lastDiff) {
				magnetIndex = i;
				lastDiff = diff;
			}
		}

		if (magnetIndex != -1) {
			targetScroll = ((Float)((NullSafePair)magnets.get(magnetIndex)).first).floatValue() - w;
		}
	}

	public void draw(Batch batch, float parentAlpha) {
		// Arrows and background go under the scrolled content and the vignette over it;
		// drawVignette relies on the background that drawArrows stores.
		drawArrows(batch, parentAlpha);

		super.draw(batch, parentAlpha);

		drawVignette(batch, parentAlpha);
	}

	private void drawArrows(Batch batch, float parentAlpha) {
		if (this.background == null) {
			// Kept here and removed from the style so ScrollPane no longer paints it over the
			// arrows.
			this.background = (NinePatchDrawable)this.getStyle().background;
			this.getStyle().background = null;
		}

		// Draws in the pane's local coordinates, with 0,0 at its bottom-left corner.
		this.applyTransform(batch, this.computeTransform());
		this.background.draw(batch, 0, 0, this.getWidth(), this.getHeight());

		float w = this.getWidth() - (this.background.getLeftWidth() + this.background.getRightWidth());
		float h = this.getHeight() - (this.background.getBottomHeight() + this.background.getTopHeight());

		float y0 = this.background.getBottomHeight() + (h - this.arrowLeft.getRegionHeight()) / 2.0f;

		// Each side gets arrows for half the inner width, stepping inward to meet in the middle:
		// an inner width of 410 with 20 pixel arrows gives 10 per side.
		int arrowCount = (int)w / 2 / this.arrowLeft.getRegionWidth();

		float x0 = this.background.getLeftWidth();
		float x1 = this.getWidth() - this.background.getRightWidth() - this.arrowRight.getRegionWidth();
		for (int i = 0; i < arrowCount; ++i) {
			batch.draw(this.arrowLeft, x0, y0);
			batch.draw(this.arrowRight, x1, y0);

			x0 += this.arrowLeft.getRegionWidth();
			x1 -= this.arrowRight.getRegionWidth();
		}

		this.resetTransform(batch);
	}

	private void drawVignette(Batch batch, float parentAlpha) {
		this.applyTransform(batch, this.computeTransform());

		Color color = this.getColor();
		// The vignette is drawn at three quarters of the pane's alpha.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * 0.75f);

		float w = this.getWidth();
		float h = this.getHeight() - this.background.getTopHeight();

		float y0 = this.background.getBottomHeight();
		batch.draw(this.vignette, 0, y0, w * 0.4f, h);

		// Flipping the region in place mirrors the right strip, and flipping back restores it for
		// the next frame; the middle fifth stays clear.
		this.vignette.flip(true, false);
		batch.draw(this.vignette, w * 0.6f, y0, w * 0.4f, h);
		this.vignette.flip(true, false);

		this.resetTransform(batch);
	}

	public void alignWidget() {
		Table table = (Table)this.getWidget();
		// Once drawArrows has removed the style background, padding is 0.
		float padding = this.getStyle().background == null ? 0 : this.getStyle().background.getLeftWidth();
		float xPos = this.getVisualScrollX();
		float yPos = table.getHeight();
		table.setPosition(padding - xPos, yPos);
	}

	public void drawMagnets() {
		if (this.debug) {
			debugRenderer.begin(ShapeRenderer.ShapeType.Filled);

			for (int i = 0; i < magnets.size; ++i) {
				NullSafePair magnet = (NullSafePair)magnets.get(i);

				// The chosen magnet is marked red and the rest yellow, each shifted by the
				// widget's current offset.
				debugRenderer.setColor(i == magnetIndex ? Color.RED : Color.YELLOW);
				debugRenderer.rect(((Float)magnet.first).floatValue() + getWidget().getX(), ((Float)magnet.second).floatValue(), 5, 5);
			}

			debugRenderer.end();
		}
	}

	public void setMagnets(Array magnets) {
		this.magnets = magnets;
		// The chosen index belongs to the old magnets.
		this.magnetIndex = -1;
	}

	/** Releases the debug renderer; the pane must not be drawn afterwards. */
	public void dispose() {
		debugRenderer.dispose();
	}

	public void enableAutoSnap() {
		this.autoSnap = true;
	}

	public void disableAutoSnap() {
		// Without snapping, act leaves the scroll position to the user and ScrollPane.
		this.autoSnap = false;
	}
}
