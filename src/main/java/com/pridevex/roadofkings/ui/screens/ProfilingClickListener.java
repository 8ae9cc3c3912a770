/*
 * Toggles profiling through the shared game instance and sets the profile button's data to ON or
 * OFF text, taken from the state toggleProfiling returns so the text follows the real state.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class ProfilingClickListener extends ClickListener {
    final BaseScreen screen;

    ProfilingClickListener(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (RoadOfKings.instance.toggleProfiling()) {
            screen.profileButton.setData("Profiling ON");
        } else {
            screen.profileButton.setData("Profiling OFF");
        }
    }
}
