/*
 * Runs a card's queued animation once an earlier promise settles: the first extra argument is
 * executed and returned as the chained result.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.ui.ActorActionSequence;
import com.pridevex.roadofkings.util.Callback;

class CardCallback implements Callback {
	final CombatantCard card;

	CardCallback(CombatantCard card) {
		this.card = card;
	}

	public Object call(Object result, Object... rest) {
		ActorActionSequence actions = (ActorActionSequence)rest[0];
		actions.execute();

		return actions;
	}
}
