/*
 * Lets a combat round chain a promise so that resolving it closes the top sim step. The resolved
 * value is returned unchanged to whatever consumes the callback's result.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

/**
 * Promise callback that ends the current sim step and passes the resolved value through unchanged.
 */
class PopStatePassThroughCallback implements Callback {
    final CombatRound owner;

    PopStatePassThroughCallback(CombatRound owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object value, Object... params) {
        // The owner is used only to reach its sim; this pops whatever step is on top.
        owner.sim.popState();
        return value;
    }
}
