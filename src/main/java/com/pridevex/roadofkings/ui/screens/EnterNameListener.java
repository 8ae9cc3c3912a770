/*
 * Opens a text prompt prefilled with the current player name; the entered text goes to
 * NameCallback, which stores it back on the setup screen.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;

class EnterNameListener extends ClickListener {
    final DifficultyScreen screen;

    EnterNameListener(DifficultyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        RoadOfKings.instance.promptTextInput("Enter Name: ", screen.settings.name).then(new NameCallback(this));
    }
}
