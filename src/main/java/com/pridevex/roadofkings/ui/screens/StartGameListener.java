/*
 * Play button handler that resolves the setup screen's promise with its GameSettings, handing the
 * chosen difficulty and name to the code waiting on it.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class StartGameListener extends ClickListener {
    final DifficultyScreen screen;

    StartGameListener(DifficultyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.callback.resolve(screen.settings);
    }
}
