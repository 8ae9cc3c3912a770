/*
 * Handles a river crossing. Unless the party is already lost, it marks the crossing and pushes a
 * river-specific CheckLost; on exit it pushes a river CheckEvent if the crossing was found.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.util.Promise;

public class CheckRiverCrossing extends SimStep {

	public CheckRiverCrossing(Sim sim) {
		super(sim);
	}

	@Override
	public String toString() {
		return "CheckRiverCrossing";
	}

	@Override
	public void run() {
		// Pushes a river-specific lost check. onExit then queues a river event only if the
		// crossing was found.
		if (!sim.lost) {
			sim.crossingRiver = true;
			sim.pushState(new CheckLost(sim, TerrainType.RIVER, "You were unable to find a river crossing."));
		} else {
			sim.popState();
		}
	}

	@Override
	public Promise onExit() {
		Promise event = null;
		// A party lost before or during the crossing gets no river event.
		if (sim.crossingRiver && !sim.lost) {
			sim.pushState(new CheckEvent(sim, sim.curHex, TerrainType.RIVER, false, false, false));
		}
		return event;
	}

}
