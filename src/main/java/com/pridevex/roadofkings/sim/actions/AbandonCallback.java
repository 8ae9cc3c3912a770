/*
 * Called when the desertion alert closes. It removes each companion that EatAction queued as
 * deserting, then pops the eat step.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.util.Callback;

class AbandonCallback implements Callback {
    final EatAction owner;

    AbandonCallback(EatAction owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object value, Object... params) {
        // Only EatAction's morale check fills this list.
        for (Object obj : owner.starvingCharacters) {
            owner.sim.removePartyMember((PlayerCharacter) obj);
        }

        // finish eating
        owner.sim.popState();

        return null;
    }
}
