/*
 * Wraps a scene2d action as a promise: execute queues the action on the actor followed by a
 * CompletionAction, which resolves this promise and, when removeOnComplete is set, removes the
 * actor.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.pridevex.roadofkings.util.Promise;

public class ActorActionSequence extends Promise {
    private Actor actor;
    private Action action;
    /**
     * Package-visible so CompletionAction can read it once the action has finished.
     */
    boolean removeOnComplete = false;

    public ActorActionSequence() {

    }

    public ActorActionSequence(Actor actor, Action action) {
        setActor(actor);
        setAction(action);
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setRemoveOnComplete(boolean removeOnComplete) {
        this.removeOnComplete = removeOnComplete;
    }

    /**
     * Both actor and action must already be set, through the two-argument constructor or the
     * setters.
     */
    public void execute() {
        CompletionAction onComplete = new CompletionAction(this);
        actor.addAction(Actions.sequence(action, onComplete));
    }

}
