/*
 * Finishes removing a party member: the member passed as the first extra argument leaves the party
 * unless the script's result is a Boolean false, and the current step is then popped.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.util.Callback;

class CharacterCheckCallback implements Callback {
	final DayStartConfirmCallback parent;

	CharacterCheckCallback(DayStartConfirmCallback parent) {
		this.parent = parent;
	}

	@Override
	public Object call(Object result, Object... complete) {
		// A non-Boolean result, including null, counts as approval.
		if (!(result instanceof Boolean) || (boolean)result) {
			PlayerCharacter member = (PlayerCharacter)complete[0];
			parent.parent.sim.removePartyMember(member);
		}
		parent.parent.sim.popState();
		return null;
	}

}
