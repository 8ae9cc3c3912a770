/*
 * Rebuilds a combat choice from a recorded element. The element text becomes the action name, and
 * its target attribute is parsed as an id and looked up in the sim's current combat; any other
 * value passes through as it is.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.NamedCombatant;
import com.pridevex.roadofkings.util.Callback;

class CombatTargetFunction implements Callback {
    final RoadOfKings game;

	CombatTargetFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		if (!(arg instanceof ElementNode)) {
			return arg;
		}
		final ElementNode node = (ElementNode)arg;
		final int target = Integer.parseInt(node.getAttribute("target"));
		return new NamedCombatant(node.text, game.sim.combat.findCombatantById(target));
	}
}
