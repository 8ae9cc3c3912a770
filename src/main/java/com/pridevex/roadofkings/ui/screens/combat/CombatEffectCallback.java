package com.pridevex.roadofkings.ui.screens.combat;

import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.util.Callback;

class CombatEffectCallback implements Callback {
	/** Host screen. */
	final CombatScreen screen;
	private CombatantTray side;
	private Combatant combatant;
	private String effectName, magicWordEffect;

	public CombatEffectCallback(final CombatScreen screen, final CombatantTray side, final Combatant combatant,
			final String effectName, final String magicWordEffect) {
		this.screen = screen;
		this.side = side;
		this.combatant = combatant;
		this.effectName = effectName;
		this.magicWordEffect = magicWordEffect;
	}

	/**
	 * Shows the effect on the combatant's side and refreshes its nameplates.
	 */
	@Override
	public Object call(Object data, Object... extra) {
		// The arguments are ignored. The returned promise lets the chain wait for this effect.
		// Either effect name may be null, and then that effect is skipped.
		return screen.resolveAction(side, combatant, effectName, magicWordEffect);
	}
}
