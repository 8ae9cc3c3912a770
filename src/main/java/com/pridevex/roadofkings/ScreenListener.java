/*
 * Screen task that, when run, asks the game to pop its current screen.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.ui.screens.ScreenTask;

class ScreenListener implements ScreenTask {
    final RoadOfKings game;

	ScreenListener(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public void run() {
        game.popScreen();
	}
}
