/*
 * Handles the yes or no answer about a party member at day start: yes runs the chooser's remove
 * script and hands the member on to CharacterCheckCallback, and no pops the current step.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.util.Callback;

class DayStartConfirmCallback implements Callback {
	final DayStartChooser parent;

	DayStartConfirmCallback(DayStartChooser parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object result, Object... complete) {
		PlayerCharacter member = (PlayerCharacter)complete[0];
		if ((boolean)result) {
			parent.runRemoveScript(member)
				.then(new CharacterCheckCallback(this), member);
		} else {
			parent.sim.popState();
		}
		return null;
	}

}
