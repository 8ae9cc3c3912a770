/*
 * Rolls whether the party gets lost on the given terrain, keeps a running lostBonus on sim, and
 * then pops itself. On exit, a lost party sees the given message as an alert, and that alert's
 * promise is returned.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

public class CheckLost extends SimStep {

	private TerrainType terrain;
	private String lostEvent;

	public CheckLost(Sim sim, TerrainType terrain, String lostEvent) {
		super(sim);
		this.terrain = terrain;
		this.lostEvent = lostEvent;
	}

	@Override
	public String toString() {
		return "CheckLost";
	}

	@Override
	public void run() {
		if (sim.lost) {
			RoadOfKings.instance.log(LogLevel.INFO, "Skipping lost check, already lost.");
		} else if (sim.lostForciblySetByScript) {
			RoadOfKings.instance.log(LogLevel.INFO, "Skipping lost check, lost already set.");
		} else {
			int roll = SeededRandom.nextInRange(1, 100);
			// The bonus is added to the roll, so it works against getting lost: with a bonus of
			// 10, a roll of 25 and a lost chance of 30, the total of 35 means the party is not
			// lost.
			int totalRoll = sim.lostBonus + roll;
			sim.lost = Sim.isCheatEnabled("alwayslost") ||
					(totalRoll <= terrain.getLostChance() &&
					!Sim.isCheatEnabled("neverlost"));
			RoadOfKings.instance.log(LogLevel.INFO,
					"Checking lost for terrain %s, roll: %d (bonus: %d), lost: %s",
					terrain, totalRoll, sim.lostBonus, sim.lost);
			if (sim.lost) {
				// Each lost result raises the bonus by the configured lostBonus, default 10;
				// finding the way resets it to 0.
				sim.lostBonus += sim.config.getIntOrDefault("lostBonus", 10);
			} else {
				sim.lostBonus = 0;
			}
		}
		sim.popState();
	}

	@Override
	public Promise onExit() {
		Promise lost = null;
		if (sim.lost) {
			// Any chained next step is dropped when the party is lost.
			next = null;
            lost = RoadOfKings.instance.showAlert(lostEvent);
		}
		return lost;
	}
}
