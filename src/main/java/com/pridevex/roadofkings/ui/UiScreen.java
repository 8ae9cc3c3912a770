/*
 * Screen contract: content arrives as a promise, and the screen is updated with a time step and
 * shown, hidden or reset on a stage.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.pridevex.roadofkings.util.Promise;

public interface UiScreen {
    Promise getContent();
    void update(float dt);
    void show(Stage stage);
    void hide(Stage stage);
    void reset(Stage stage);
}
