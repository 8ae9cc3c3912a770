package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.sim.Battle2;
import com.pridevex.roadofkings.ui.screens.Callback;
import com.pridevex.roadofkings.util.Promise;

class MultiTargetEffect extends Promise implements Callback {
	final CombatScreen screen;
	private Battle2[] exchanges;

	public MultiTargetEffect(final CombatScreen screen, final Battle2[] exchanges) {
		this.screen = screen;
		this.exchanges = exchanges;
	}

	@Override
	public void run() {
		// Replays the exchanges, which may queue again, then resolves this promise with the
		// resulting promise.
		Promise p = screen.resolveEffects(exchanges);
		resolve(p);
	}
}
