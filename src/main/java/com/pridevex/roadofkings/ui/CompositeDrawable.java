/*
 * Layers several drawables into one. draw paints each child over the same rectangle in array
 * order, so later children appear on top. Each size getter reports the largest value among the
 * children, and each setter passes the same value to every child.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class CompositeDrawable implements Drawable {
	/**
	 * This array is public and mutable, so children added or removed later take part in the next
	 * draw and the next size query.
	 */
	public Array<Drawable> drawables = new Array<Drawable>();

	public CompositeDrawable(Drawable... drawables) {
		this.drawables.addAll(drawables);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		for (Drawable drawable : drawables) {
			drawable.draw(batch, x, y, width, height);
		}
	}

	@Override
	public float getLeftWidth() {
		// The result starts at 0, so an empty composite reports 0. Children with left widths 3 and
		// 7 give 7, which leaves room for the widest border.
		float result = 0;
		for (Drawable drawable : drawables) {
			result = Math.max(result, drawable.getLeftWidth());
		}
		return result;
	}

	@Override
	public void setLeftWidth(float leftWidth) {
		// The value is stored in each child rather than here, so a later getter returns the
		// maximum of whatever the children keep.
		for (Drawable drawable : drawables) {
			drawable.setLeftWidth(leftWidth);
		}
	}

	@Override
	public float getRightWidth() {
		float result = 0;
		for (Drawable drawable : drawables) {
			result = Math.max(result, drawable.getRightWidth());
		}
		return result;
	}

	@Override
	public void setRightWidth(float rightWidth) {
		for (Drawable drawable : drawables) {
			drawable.setRightWidth(rightWidth);
		}
	}

	@Override
	public float getTopHeight() {
		float result = 0;
		for (Drawable drawable : drawables) {
			result = Math.max(result, drawable.getTopHeight());
		}
		return result;
	}

	@Override
	public void setTopHeight(float topHeight) {
		for (Drawable drawable : drawables) {
			drawable.setTopHeight(topHeight);
		}
	}

	@Override
	public float getBottomHeight() {
		float result = 0;
		for (Drawable drawable : drawables) {
			result = Math.max(result, drawable.getBottomHeight());
		}
		return result;
	}

	@Override
	public void setBottomHeight(float bottomHeight) {
		for (Drawable drawable : drawables) {
			drawable.setBottomHeight(bottomHeight);
		}
	}

	@Override
	public float getMinWidth() {
		// This follows the same maximum rule as the border getters: children with minimum widths
		// 16 and 24 give 24, so no child is squeezed below its own minimum.
		float result = 0;
		for (Drawable drawable : drawables) {
			result = Math.max(result, drawable.getMinWidth());
		}
		return result;
	}

	@Override
	public void setMinWidth(float minWidth) {
		for (Drawable drawable : drawables) {
			drawable.setMinWidth(minWidth);
		}
	}

	@Override
	public float getMinHeight() {
		float result = 0;
		for (Drawable drawable : drawables) {
			result = Math.max(result, drawable.getMinHeight());
		}
		return result;
	}

	@Override
	public void setMinHeight(float minHeight) {
		for (Drawable drawable : drawables) {
			drawable.setMinHeight(minHeight);
		}
	}
}
