/*
 * Guards another click listener behind a platform lock. A click on a locked option asks a yes/no
 * question whose answer goes to LockedCallback, while a click on an unlocked option is forwarded
 * to the wrapped listener with the same event and coordinates.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.script.LockedOption;

public class LockedClickListener extends ClickListener {
    private LockedOption lockedOption;
    private ClickListener target;

    public LockedClickListener(LockedOption lockedOption, ClickListener target) {
        this.lockedOption = lockedOption;
        this.target = target;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if(RoadOfKings.instance.getPlatform().isLocked(lockedOption.jsGet_lockId())) {
            // The original click is not replayed after the answer.
            RoadOfKings.instance.askYesNo(Strings.get("FEATURE_LOCKED")).then(new LockedCallback(this), event.getListenerActor());
        } else {
            target.clicked(event, x, y);
        }
    }
}
