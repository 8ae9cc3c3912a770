package com.pridevex.roadofkings.ui.screens;

/**
 * Unit of work handed to BaseScreen.afterScreens through ScreenTaskAdapter.
 */
public interface ScreenTask {
    void run();
}
