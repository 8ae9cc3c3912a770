/*
 * Continues MoveAction after the map selects the new hex, running its end-of-move event check.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

class MoveCallback implements Callback {
    final MoveAction owner;

    MoveCallback(MoveAction owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object value, Object... params) {
        owner.endMove();
        return null;
    }
}
