package com.pridevex.roadofkings;

import com.pridevex.roadofkings.ui.screens.Callback;

class ScreenListener implements Callback {
    final RoadOfKings game;

	ScreenListener(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public void run() {
        game.popScreen();
	}
}
