/*
 * Resumes HuntAction after its delay, passing the forwarded event name (params[0]) to showResult.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

class HuntCallback implements Callback {
    final HuntAction owner;

    HuntCallback(HuntAction owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object value, Object... params) {
        owner.showResult((String) params[0]);
        return null;
    }
}
