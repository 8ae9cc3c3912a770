/*
 * Click handler for the score screen's difficulty toggles: it takes the Difficulty stored on the
 * button it is attached to, via getListenerActor rather than the hit child, and reloads that
 * difficulty's scores.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.sim.Sim.Difficulty;
import com.pridevex.roadofkings.ui.ROKButton;

class ScoresDifficultyListener extends ClickListener {
    final ScoresScreen screen;

    ScoresDifficultyListener(ScoresScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ROKButton source = (ROKButton) event.getListenerActor();
        screen.refreshScores((Difficulty) source.getData());
    }
}
