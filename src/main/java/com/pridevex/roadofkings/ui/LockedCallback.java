/*
 * Receives the answer to the locked-feature question. A true result asks the platform to unlock,
 * false does nothing, and the return value is always null.
 */
package com.pridevex.roadofkings.ui;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.Callback;

class LockedCallback implements Callback
{
    final LockedClickListener owner;

    LockedCallback(LockedClickListener owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object result, Object... args) {
        if((Boolean)result)
        {
            RoadOfKings.instance.getPlatform().unlock();
        }
        return null;
    }
}
