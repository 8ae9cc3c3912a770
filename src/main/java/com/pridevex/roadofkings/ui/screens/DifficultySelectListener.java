/*
 * Click handler for the difficulty toggles: getListenerActor yields the button carrying this
 * listener rather than the inner child that was hit, and its stored Difficulty goes to
 * selectDifficulty.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.sim.Sim.Difficulty;
import com.pridevex.roadofkings.ui.ROKButton;

class DifficultySelectListener extends ClickListener {
    final DifficultyScreen screen;

    DifficultySelectListener(DifficultyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ROKButton source = (ROKButton) event.getListenerActor();
        screen.selectDifficulty((Difficulty) source.getData());
    }
}
