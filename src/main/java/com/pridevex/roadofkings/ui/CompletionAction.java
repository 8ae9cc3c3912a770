/*
 * Final step of an ActorActionSequence. It resolves the owner's promise with null, optionally
 * releases a particle actor and removes the actor, and returns true so it ends at once.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.Action;

class CompletionAction extends Action
{
    final ActorActionSequence owner;

    CompletionAction(ActorActionSequence owner) {
        this.owner = owner;
    }

    @Override
    public boolean act(float delta) {
        owner.resolve(null);
        if(owner.removeOnComplete) {
            if(actor instanceof ParticleActor) {
                ((ParticleActor)actor).release();
            }
            actor.remove();
        }
        return true;
    }
}
