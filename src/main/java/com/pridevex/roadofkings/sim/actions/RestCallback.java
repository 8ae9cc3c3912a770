package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

/**
 * Handles the lodging choice. params[0] is the total cost and params[1] the options shown, or null
 * when lodging is free.
 */
class RestCallback implements Callback {
    final RestAction owner;

    RestCallback(RestAction owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object value, Object... params) {
        int restCost = (Integer) params[0];
        if(restCost == 0) {
            // finish rest
            owner.sim.popState();
        }
        else if(((String) value).equals(((String[])params[1])[0]) && owner.sim.spendGold(restCost)) {
            // user chose inn and paid, finish rest
            owner.sim.popState();
        }
        else {
            // user chose gutter, check for random event
            owner.sim.pushState(new CheckEvent(owner.sim, owner.sim.curHex, null, true, true, true));
        }

        return null;
    }
}
