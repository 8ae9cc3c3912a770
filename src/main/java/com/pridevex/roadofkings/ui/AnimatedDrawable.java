/*
 * Drawable that plays a frame animation: the frames and frame duration build a libGDX Animation,
 * and each draw adds the frame delta to this instance's own state time and draws the key frame for
 * that time. The copy constructor makes a second drawable with its own playback clock, optionally
 * mirrored horizontally.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class AnimatedDrawable extends BaseDrawable{

    private Animation<TextureRegion> animation;
    private float stateTime;
    private TextureRegion[] frames;
    private float frameDuration;
    private boolean looping;

    public AnimatedDrawable(TextureRegion[] frames, float frameDuration, boolean looping) {
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.looping = looping;
        initAnimation();
    }

    public AnimatedDrawable(AnimatedDrawable source, boolean flipX) {

        if(flipX) {
            TextureRegion[] flipped = new TextureRegion[source.frames.length];
            for(int i = 0; i < flipped.length; ++i) {
                // Each frame is copied before flipping, so the source drawable's regions stay
                // unmirrored.
                flipped[i] = new TextureRegion(source.frames[i]);
                flipped[i].flip(true, false);
            }
            frames = flipped;
        } else {
            // An unflipped copy shares the frame array with its source.
            frames = source.frames;
        }
        frameDuration = source.frameDuration;
        looping = source.looping;
        initAnimation();
    }

    private void initAnimation() {
        animation = new Animation<TextureRegion>(frameDuration, frames);
        stateTime = 0;
        setMinWidth(animation.getKeyFrame(0).getRegionWidth());
        setMinHeight(animation.getKeyFrame(0).getRegionHeight());
    }


    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Time advances only while this drawable is being drawn.
        stateTime += Gdx.graphics.getDeltaTime();

        batch.draw(animation.getKeyFrame(stateTime, looping), x, y, width, height);
    }
}
