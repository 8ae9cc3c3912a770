/*
 * Actor that plays a particle effect at its own position: the effect starts when the actor is
 * built and is moved and updated on each act. After release disposes it, act skips the update.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleActor extends Actor {
    ParticleEffect effect;

    public ParticleActor(ParticleEffect effect) {
        this.effect = effect;
        this.effect.start();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(effect != null) {
            effect.setPosition(getX(), getY());
            effect.update(delta);
        }
    }

    public void release() {
        effect.dispose();
        effect = null;
    }
}
