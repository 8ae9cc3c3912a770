/*
 * Click handler for the credits screen that sends any click to the shared game instance's back
 * handling, the same call the screen's handlesBack makes.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class CreditsBackListener extends ClickListener {
    final CreditsScreen screen;

    CreditsBackListener(CreditsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        RoadOfKings.instance.handleBack();
    }
}
