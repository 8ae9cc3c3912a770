/*
 * Defers a batch of combat exchanges: CombatScreen queues this promise behind pending popups, and
 * running it replays the exchanges.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.sim.BattleState;
import com.pridevex.roadofkings.ui.screens.ScreenTask;
import com.pridevex.roadofkings.util.Promise;

class MultiTargetEffect extends Promise implements ScreenTask {
	final CombatScreen screen;
	private BattleState[] exchanges;

	public MultiTargetEffect(final CombatScreen screen, final BattleState[] exchanges) {
		this.screen = screen;
		this.exchanges = exchanges;
	}

	@Override
	public void run() {
		// This may queue a fresh task if popups still remain.
		Promise p = screen.resolveEffects(exchanges);
		resolve(p);
	}
}
