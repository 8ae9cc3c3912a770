/*
 * Shows the difficulty screen and lets DifficultyCallback either start the game or return to the
 * start screen. On exit it resets the map view and queues the init script, chained to the first
 * AdvanceDay.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

public class ChooseDifficulty extends SimStep {

	public ChooseDifficulty(Sim sim) {
		super(sim);
	}

	@Override
	public String toString() {
		return "ChooseDifficulty";
	}

	@Override
	public void run() {
		RoadOfKings.instance.showDifficultyScreen().then(new DifficultyCallback(this));
	}

	@Override
	public Promise onExit() {
		SimStep init = new ScriptAction(sim, "init");
		init.next = new AdvanceDay(sim);
		RoadOfKings.instance.getMapScreen().resetView();
		sim.pushState(init);
		return null;
	}

}
