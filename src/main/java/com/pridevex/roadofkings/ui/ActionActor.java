/*
 * Adapts an actor action sequence to the UI screen contract. Showing it starts the sequence
 * through execute(), and its content is the sequence itself, returned as a Promise that callers
 * can wait on; update, hide and reset do nothing.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.pridevex.roadofkings.util.Promise;

public class ActionActor extends ActorActionSequence implements UiScreen {
	public ActionActor() {
		super();
	}

	public ActionActor(Actor actor, Action action) {
		super(actor, action);
	}

	@Override
	public Promise getContent() {
		return this;
	}

	@Override
	public void update(float delta) {
		// intentionally left blank
	}

	@Override
	public void show(Stage stage) {
		execute();
	}

	@Override
	public void hide(Stage stage) {
		// intentionally left blank
	}

	@Override
	public void reset(Stage stage) {
		// intentionally left blank
	}
}
