/*
 * Widget that draws a horizontal bar. The background fills the bounds, and the knob fills a share
 * of the background's inner area equal to value over total. An optional font writes 'value /
 * total' centred in black. The minimum size is the background's plus room for the widest label.
 * Setters that affect size invalidate the layout, and a new bar starts full.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ProgressBarWidget extends Widget {

	private int total;
    private int value;
    private Drawable background;
    private Drawable knob;
    private BitmapFont font;
    private boolean animated;

    public ProgressBarWidget(int total) {
        this(total, null, null, null);
    }

    public ProgressBarWidget(int total, Drawable background, Drawable knob) {
        this(total, background, knob, null);
    }

    public ProgressBarWidget(int total, Drawable background, Drawable knob, BitmapFont font) {
        this.total = total;
        this.value = total;
        this.background = background;
        this.knob = knob;
        this.font = font;
        this.animated = false;
    }

    public void setBackground(Drawable background) {
        this.background = background;
        invalidate();
    }

    public Drawable getKnob() {
        return knob;
    }

    public void setKnob(Drawable knob) {
        this.knob = knob;
        invalidate();
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        invalidate();
    }

    /**
     * Only changes how the knob is drawn, so no invalidate is needed.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

	public int getTotal() {
		return total;
	}

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    public float getMinHeight() {
        float minHeight = background.getMinHeight();
        if(font != null)
        {
            minHeight += font.getCapHeight();
        }
        return minHeight;
    }

    @Override
    public float getMinWidth() {
        float minWidth = background.getMinWidth();
        if(font != null)
        {
            // Room is made for the label at full value, such as '120 / 120'.
            String maxValue = String.format("%d / %d", total, total);
            GlyphLayout textBounds = new GlyphLayout(font, maxValue);
            minWidth += textBounds.width;
        }
        return minWidth;
    }

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		
	    Color color = getColor();
	    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

	    float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();

		background.draw(batch, x, y, width, height);
        // The inner area is the bounds minus the background borders: 200 wide with 10 px borders
        // on each side leaves 180.
        float backgroundX = x + background.getLeftWidth();
        float backgroundY = y + background.getBottomHeight();
        float backgroundWidth = width - (background.getLeftWidth() + background.getRightWidth());
        float backgroundHeight = height - (background.getTopHeight() + background.getBottomHeight());

        // Example: value 30, total 60 and inner width 180 give 90 px of knob.
        float foregroundW = value * backgroundWidth / total;
        if(animated) {
            float foregroundX = backgroundX, w;
            // Tiles the knob at its minimum width and cuts the last tile short, so 90 px with a 40
            // px knob draws 40, 40 and 10.
            while(foregroundW > 0) {
                w = Math.min(knob.getMinWidth(), foregroundW);
                knob.draw(batch, foregroundX, backgroundY, w, backgroundHeight);
                foregroundX += w;
                foregroundW -= w;
            }
        }
        else
        {
            knob.draw(batch, backgroundX, backgroundY, foregroundW, backgroundHeight);
        }

        if(font != null)
        {
            String currentValue = String.format("%d / %d", value, total);
            Color fontColor = font.getColor();
            // The label is always black, and the font's previous colour is restored afterwards so
            // other users of the font keep it.
            font.setColor(Color.BLACK);
            GlyphLayout textBounds = new GlyphLayout(font, currentValue);
            float textX = (backgroundWidth - textBounds.width) / 2;
            // font.draw takes the top of the text, so the point sits half the spare height below
            // the inner top, which centres the label vertically.
            float textY = backgroundHeight - (backgroundHeight - textBounds.height) / 2;
            font.draw(batch, currentValue, backgroundX + textX, backgroundY + textY);
            font.setColor(fontColor);
        }
    }
}
