/*
 * One-shot action that attaches a child actor to a group the first time it runs, then finishes in
 * that same frame.
 */
package com.pridevex.roadofkings.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class AddActorAction extends Action {
	private Group target;
	private Actor child;
	private boolean added;
	
	@Override
	public boolean act(float delta) {
		// The flag stops repeated act calls from adding the child again until restart clears it.
		if (!added) {
			added = true;
			(target != null ? target : (Group)actor).addActor(child);
		}
		return true;
	}
	
	@Override
	public void restart() {
		added = false;
	}
	
	@Override
	public void reset() {
		super.reset();
	}

	public void setChild(Actor child) {
		this.child = child;
	}
}
