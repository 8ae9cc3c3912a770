/*
 * Holds the chosen difficulty and name for a game; both stay null until they are assigned.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.Sim.Difficulty;

public class GameSettings {
    final RoadOfKings game;

    public Difficulty difficulty;
	public String name;

	public GameSettings(RoadOfKings game) {
		this.game = game;
	}
}
