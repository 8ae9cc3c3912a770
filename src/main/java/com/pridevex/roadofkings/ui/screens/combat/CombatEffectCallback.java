package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.util.Callback;

class CombatEffectCallback implements Callback {
	/** Host screen. */
	final CombatScreen screen;
	private CombatantTray side;
	private Combatant combatant;
	private String firstLabel, secondLabel;

	public CombatEffectCallback(final CombatScreen screen, final CombatantTray side, final Combatant combatant,
			final String c1, final String c2) {
		this.screen = screen;
		this.side = side;
		this.combatant = combatant;
		this.firstLabel = c1;
		this.secondLabel = c2;
	}

	/**
	 * Shows the effect on the combatant's side and refreshes its nameplates.
	 */
	@Override
	public Object call(Object data, Object... extra) {
		// The arguments are ignored. The returned promise lets the chain wait for this effect.
		// Labels may be null, in which case only the effect is shown.
		return screen.resolveAction(side, combatant, firstLabel, secondLabel);
	}
}
