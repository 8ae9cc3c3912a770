/*
 * Click handler on the setup screen's title image that builds a new credits screen on every click
 * and hands it to pushScreen.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class OpenCreditsListener extends ClickListener {
    final DifficultyScreen screen;

    OpenCreditsListener(DifficultyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        RoadOfKings.instance.pushScreen(new CreditsScreen(), true);
    }
}
