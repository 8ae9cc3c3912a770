/*
 * Shows combat tips once the bottom panel finishes sliding in at the start of a turn, adding a
 * second tip when the turn's combatant is the seriously wounded player.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Combatant;

public class PlayerTurnAction extends Action {
	private Combatant combatant;

	public void setCombatant(Combatant combatant) {
		this.combatant = combatant;
	}

	@Override
	public boolean act(float delta) {
		RoadOfKings.instance.showTip("CombatPlayerTurn", (Actor) null);
		if (combatant == RoadOfKings.instance.sim.player && RoadOfKings.instance.sim.player.isSeriouslyWounded())
			RoadOfKings.instance.showTip("PlayerCombatTurnWhileSeriouslyWounded", (Actor) null);
		// Returning true ends the action after a single act call.
		return true;
	}
}
