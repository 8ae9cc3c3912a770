/*
 * Counts down a given number of seconds from frame deltas and resolves its promise with null when
 * time runs out; it draws nothing, so show, hide and reset do nothing.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.pridevex.roadofkings.ui.UiScreen;
import com.pridevex.roadofkings.util.Promise;

class CountdownTimer implements UiScreen {
    final BaseScreen screen;
    private float timeLeft;
    private Promise result;

    public CountdownTimer(BaseScreen screen, float timeLeft) {
        this.screen = screen;
        this.timeLeft = timeLeft;
        result = new Promise();
    }

    @Override
    public Promise getContent() {
        return result;
    }

    @Override
    public void show(Stage stage) {
    }

    @Override
    public void update(float delta) {
        // Time only passes through update calls, e.g. a start of 3.0 with updates of 0.05 reaches
        // zero after about 60 updates.
        timeLeft -= delta;
        if (timeLeft <= 0.0f) {
            result.resolve(null);
        }
    }

    @Override
    public void hide(Stage stage) {
    }

    @Override
    public void reset(Stage stage) {
    }
}
