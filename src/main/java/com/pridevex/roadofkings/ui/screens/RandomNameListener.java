/*
 * Replaces the player name with a newly generated one, writing settings first and then showing
 * that same value in the label so the two stay equal.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class RandomNameListener extends ClickListener {
    final DifficultyScreen screen;

    RandomNameListener(DifficultyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.settings.name = RoadOfKings.instance.sim.generateName();
        screen.nameLabel.setText(screen.settings.name);
    }
}
