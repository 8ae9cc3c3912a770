/*
 * Pairs a screen with a flag. The flag is named transient_ because transient is a reserved word in
 * Java.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.ui.screens.BaseScreen;

class PendingScreen {
    final RoadOfKings game;

	BaseScreen screen;
	boolean transient_;
	
	public PendingScreen(RoadOfKings game, BaseScreen screen, boolean t) {
		this.game = game;
		
		this.screen = screen;
		transient_ = t;
	}
}
