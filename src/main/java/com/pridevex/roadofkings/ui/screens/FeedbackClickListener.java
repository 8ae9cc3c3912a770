/*
 * Click handler that plays the click sound first, so the press is heard at once, and then asks the
 * shared game instance to open a fixed feedback address.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.SoundManager;

class FeedbackClickListener extends ClickListener {
    final BaseScreen screen;

    FeedbackClickListener(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        SoundManager.getInstance().playSound(SoundFiles.clickSound);
        RoadOfKings.instance.openUrl("http://feedback.example");
    }
}
