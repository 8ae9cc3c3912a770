package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.util.Callback;

/**
 * Bridges a Callback into BaseScreen.afterScreens, passing the callback's result through unchanged.
 */
class ScreenTaskAdapter implements Callback {
    final BaseScreen screen;

    ScreenTaskAdapter(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public Object call(Object result, Object... args) {
        // args[0] must be a ScreenTask and args[1] an Array; anything else throws a
        // ClassCastException.
        screen.afterScreens((ScreenTask) args[0], (Array) args[1]);
        return result;
    }
}
