/*
 * Decides whether a hex triggers a scripted event, pushing a ScriptAction when it does and popping
 * itself when it doesn't. The constructor stores the hex coordinates and builds the chance and tag
 * pools up front, from either an extra terrain such as a river or the hex's own terrain. In run, a
 * placed event for the hex takes priority when useHexEvent is set. Otherwise a 1 to 100 roll
 * against chance decides, and on tracked checks sim.eventBonus lowers the roll and grows after
 * each miss. Once sim.eventOccurred is set, onlyOnce checks skip straight to popping.
 */
package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CheckEvent extends SimStep {
	private int hexX;
	private int hexY;
	private boolean onlyOnce = false;
	private boolean useHexEvent = false;
	private boolean logBonus = false;
	/**
	 * Each set is one group of tags an event must match; a single set goes to selectEventForTags
	 * and several go to selectEvent.
	 */
	private Array<Set<String>> eventPool;
	private int chance;

	public CheckEvent(Sim sim, Hex hex, TerrainType extra, boolean onlyOnce, boolean useHexEvent, boolean logBonus) {
		super(sim);
		hexX = hex.getX();
		hexY = hex.getY();
		this.onlyOnce = onlyOnce;
		this.useHexEvent = useHexEvent;
		this.logBonus = logBonus;
		chance = 0;
		eventPool = new Array<Set<String>>();
		if (extra != null) {
			chance = extra.getEventChance();
			Set<String> tags = new CopyOnWriteArraySet<String>();
			tags.add(extra.toString());
			eventPool.add(tags);
			tags = new CopyOnWriteArraySet<String>();
			hex.collectTags(tags);
			for (String tag: tags) {
				try {
					// valueOf throws for any tag that is not a TerrainType name, so only
					// non-terrain tags reach the catch; terrain tags are dropped here.
					TerrainType.valueOf(tag);
				} catch (IllegalArgumentException ex) {
					// Add each non-terrain tag, paired with the extra terrain,
					// as a separate event pool.
					Set<String> pooledTags = new CopyOnWriteArraySet<String>();
					pooledTags.add(tag);
					pooledTags.add(extra.toString());
					eventPool.add(pooledTags);
				}
			}
		} else {
			// Without an extra terrain, the hex's own terrain sets the chance, and all of its tags
			// except river, ruins and road form one pool.
			chance = hex.getTerrain().getEventChance();
			Set<String> tags = new CopyOnWriteArraySet<String>();
			hex.collectTags(tags);
			tags.remove(TerrainType.RIVER.toString());
			tags.remove(Feature.RUINS.toString());
			tags.remove(TerrainType.ROAD.toString());
			eventPool.add(tags);
		}
	}

	@Override
	public String toString() {
		return "CheckEvent";
	}

	@Override
	public void run() {
		boolean runEvent;
		String event = null;

		// No roll is made and the bonus is left untouched when only one event is allowed and one
		// has already run.
		if (onlyOnce && sim.eventOccurred) {
			runEvent = false;
		} else {
			if (useHexEvent) {
				// A placed event bypasses both the roll and the bonus.
				event = sim.pollPlacedEvent(hexX, hexY);
			}
			if (event == null) {
				int roll = SeededRandom.nextInRange(1, 100);
				// An event runs when the roll is at most chance, e.g. chance 30 runs on a roll of
				// 30 but not 31. noevents forces 100 and allevents forces 1; otherwise a tracked
				// check takes the bonus off the roll.
				if (Sim.isCheatEnabled("noevents")) roll = 100;
				else if (Sim.isCheatEnabled("allevents")) roll = 1;
				else if (logBonus) roll -= sim.eventBonus;
				// With logBonus on, a bonus of 10 and a roll of 38 against chance 30, the roll
				// becomes 28 and the event runs.
				runEvent = roll <= chance;
				if (runEvent) {
					if (eventPool.size == 1) {
						event = sim.selectEventForTags(eventPool.get(0));
					} else {
						event = sim.selectEvent(eventPool);
					}
					if (logBonus) {
						RoadOfKings.instance.log(LogLevel.INFO, "Event chance bonus reset.");
						sim.eventBonus = 0;
					}
				} else if (logBonus) {
					RoadOfKings.instance.log(LogLevel.INFO, "Event chance bonus: %d.", sim.eventBonus);
					// A miss raises the bonus by 5 for the next tracked check; the log shows the
					// value before the increase.
					sim.eventBonus += 5;
				}
				RoadOfKings.instance.log(LogLevel.INFO, "Checking for event -- roll: %d, chance: %d, runEvent: %s", roll, chance, runEvent);
			} else {
				RoadOfKings.instance.log(LogLevel.INFO, "Firing placed event.");
				runEvent = true;
			}
		}

		// The ScriptAction is pushed on top of this step; a miss pops this step at once.
		if (runEvent) {
			RoadOfKings.instance.getPlatform().trackEvent("RunScript", "script", event);
			sim.eventOccurred = true;
			sim.pushState(new ScriptAction(sim, event));
		} else {
			sim.popState();
		}
	}

	@Override
	public Promise onExit() {
		return null;
	}
}
