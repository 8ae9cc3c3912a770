/*
 * Border drawable built from up to nine atlas pieces, whose edges repeat instead of stretching.
 * The constructor fills missing pieces from others and derives the border sizes. draw paints the
 * tiled centre over the whole area, then the edges as rows or columns of tiles centred on each
 * side, then the corners over the edge ends. Edge tiles that cross the bounds are cropped by
 * changing the shared region briefly and restoring it after each draw.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.ObjectMap;

public class TiledNineDrawable extends BaseDrawable {

    public enum Location {
        NW,
        N,
        NE,
        E,
        SE,
        S,
        SW,
        W,
        C
    }

    private TextureRegion northRegion;
    private TextureRegion northWestRegion;
    private TextureRegion westRegion;
    private TextureRegion southRegion;
    private TextureRegion eastRegion;
    private TextureRegion northEastRegion;
    private TextureRegion southEastRegion;
    private TextureRegion southWestRegion;
    private TiledDrawable centerDrawable;

    public TiledNineDrawable(ObjectMap map) {
        // N, NW and W are required; the asserts check this only when assertions are enabled.
        northRegion = (TextureRegion)map.get(Location.N);
        northWestRegion = (TextureRegion)map.get(Location.NW);
        westRegion = (TextureRegion)map.get(Location.W);
        assert northRegion != null;
        assert northWestRegion != null;
        assert westRegion != null;

        // Missing pieces fall back: S to N, E to W, NE and SE to NW, and SW to NE, which may
        // itself be NW.
        southRegion = (TextureRegion)map.get(Location.S);
        if(southRegion == null)
        {
            southRegion = northRegion;
        }
        eastRegion = (TextureRegion)map.get(Location.E);
        if(eastRegion == null)
        {
            eastRegion = westRegion;
        }
        northEastRegion = (TextureRegion)map.get(Location.NE);
        if(northEastRegion == null)
        {
            northEastRegion = northWestRegion;
        }
        southEastRegion = (TextureRegion)map.get(Location.SE);
        if(southEastRegion == null)
        {
            southEastRegion = northWestRegion;
        }
        southWestRegion = (TextureRegion)map.get(Location.SW);
        if(southWestRegion == null)
        {
            southWestRegion = northEastRegion;
        }

        // Without a C piece the centre is left undrawn.
        if(map.containsKey(Location.C)) {
            centerDrawable = new TiledDrawable((TextureRegion)map.get(Location.C));
        }
        // Each border is as thick as its largest piece: NW 12, W 8 and SW 12 give a left width of
        // 12.
        setLeftWidth(Math.max(Math.max(northWestRegion.getRegionWidth(),
                westRegion.getRegionWidth()), southWestRegion.getRegionWidth()));
        setRightWidth(Math.max(Math.max(northEastRegion.getRegionWidth(),
                eastRegion.getRegionWidth()), southEastRegion.getRegionWidth()));
        setTopHeight(Math.max(Math.max(northWestRegion.getRegionHeight(),
                northRegion.getRegionHeight()), northEastRegion.getRegionHeight()));
        setBottomHeight(Math.max(Math.max(southWestRegion.getRegionHeight(),
                southRegion.getRegionHeight()), southEastRegion.getRegionHeight()));
        setMinWidth(getLeftWidth() + getRightWidth());
        setMinHeight(getTopHeight() + getBottomHeight());
    }


    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // The centre covers the full area, and borders and corners are drawn over it.
        if(centerDrawable != null) {
            centerDrawable.draw(batch, x, y, width, height);
        }

        drawHorizontalTiles(batch, northRegion, northWestRegion, northEastRegion, x, y + height - northRegion.getRegionHeight(), width);
        drawHorizontalTiles(batch, southRegion, southWestRegion, southEastRegion, x, y, width);
        drawVerticalTiles(batch, westRegion, northWestRegion, southWestRegion, x, y, height);
        drawVerticalTiles(batch, eastRegion, northEastRegion, southEastRegion, x + width - eastRegion.getRegionWidth(), y, height);

        // Corners are drawn last so they hide the edge tiles that run under them.
        batch.draw(northWestRegion, x, y + height - northWestRegion.getRegionHeight());
        batch.draw(northEastRegion, x + width - northEastRegion.getRegionWidth(), y + height - northEastRegion.getRegionHeight());
        batch.draw(southWestRegion, x, y);
        batch.draw(southEastRegion, x + width - southEastRegion.getRegionWidth(), y);
    }

    private void drawHorizontalTiles(Batch batch, TextureRegion region, TextureRegion left, TextureRegion right, float x, float y, float w) {

        // Starts with a tile centred on the span, then steps left one tile at a time until the
        // first tile ends under the left corner. Example: x 0, width 100, tile 16 and left corner
        // 20 turn 42 into 26, 10, then -6.
        float start = x + (w - region.getRegionWidth()) / 2;
        while(start > x + left.getRegionWidth() - region.getRegionWidth()) {
            start -= region.getRegionWidth();
        }

        // Continuing the example with a right corner of 20, tiles start at -6, 10, 26, 42, 58 and
        // 74; 90 fails the test against 80.
        while(start < x + w - right.getRegionWidth()) {
            int regionWidth = region.getRegionWidth();
            int oldX = -1;
            int drawWidth = regionWidth;
            float drawX = start;
            // A tile hanging off the left edge is cropped by moving its texture start right: at -6
            // it loses 6 px and draws 10 px at x.
            if(start < x) {
                oldX = region.getRegionX();
                int localX = (int)(x - start);
                region.setRegionX(oldX +  localX);
                drawWidth -= localX;
                drawX = x;
            }
            // A tile passing the right edge is shortened to end exactly at x + w.
            if(drawX + drawWidth > x + w) {
                drawWidth = (int)(x + w - drawX);
                region.setRegionWidth(drawWidth);
            }

            batch.draw(region, drawX, y);

            // The region object is reused for every tile, so its offset and width are put back
            // before the next one.
            if(oldX > -1) {
                region.setRegionX(oldX);
            }
            if(regionWidth != drawWidth) {
                region.setRegionWidth(regionWidth);
            }
            start += region.getRegionWidth();
        }
    }

    private void drawVerticalTiles(Batch batch, TextureRegion region, TextureRegion up, TextureRegion down, float x, float y, float h) {

        // Uses the same centring and stepping as the horizontal pass, stepping down until the
        // first tile ends under the bottom corner.
        float start = y + (h - region.getRegionHeight()) / 2;
        while(start > y + down.getRegionHeight() - region.getRegionHeight()) {
            start -= region.getRegionHeight();
        }

        while(start < y + h - up.getRegionHeight()) {
            int regionHeight = region.getRegionHeight();
            int drawHeight = regionHeight;
            float drawY = start;
            // A tile below the bottom edge keeps its top rows and loses the part that would fall
            // under y.
            if(start < y) {
                int localHeight = (int)(y - start);
                drawHeight -= localHeight;
                region.setRegionHeight(drawHeight);
                drawY = y;
            }
            int oldY = -1;
            // A tile reaching past the top has its texture start moved by the overflow before it
            // is drawn.
            if(drawY + drawHeight > y + h) {
                oldY = region.getRegionY();
                int offset = drawHeight - (int)(y + h - drawY);
                region.setRegionY(oldY + offset);
            }

            batch.draw(region, x, drawY);

            if(oldY > -1) {
                region.setRegionY(oldY);
            }
            if(regionHeight != drawHeight) {
                region.setRegionHeight(regionHeight);
            }
            start += region.getRegionHeight();
        }
    }
}
