/*
 * A step in the sim's state stack that may run only while the sim reports it as the top state.
 * Steps link through next, and append walks the chain to attach at its tail.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Promise;

public abstract class SimStep {
	public Sim sim;
	public SimStep next = null;

	public SimStep(Sim sim) {
		this.sim = sim;
	}

	public boolean canRun() {
		return sim.isTopState(this);
	}

	public abstract Promise onExit();

	public abstract void run();

	public void update(float deltaTime) {
	}

	public void append(SimStep other) {
		SimStep stepRef = this;
		while (stepRef.next != null) {
			stepRef = stepRef.next;
		}
		stepRef.next = other;
	}
}
