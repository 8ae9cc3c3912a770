package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

/**
 * Sim step for advancing a day. Calls the simulation's advanceDay method, and
 * then either ends the game once the day limit is passed or pushes the
 * day-start steps.
 * 
 * @see DayStartChooser
 */
public class AdvanceDay extends SimStep {

    public AdvanceDay(Sim sim) {
        super(sim);
    }

    @Override
    public String toString() {
        return "AdvanceDay";
    }

    @Override
    public void run() {
        sim.advanceDay();
        RoadOfKings.instance.log(LogLevel.INFO, "Day: %d.", sim.day);

        // Once the day passes the configured limit (default 100), the game ends. The day is
        // clamped back so it never reads above maxDays.
        int maxDays = sim.config.getIntOrDefault("maxDays", 100);
        if (sim.day > maxDays) {
            sim.day = maxDays;
            sim.deathSentence = Strings.get("OUT_OF_TIME_FATE");
            sim.pushState(new GameOverAction(sim, false, Strings.get("OUT_OF_TIME_DESCRIPTION")));
        } else {
            SimStep dayStart = sim.getRecurringEventState(Sim.SimTime.DAY_START);
            SimStep state = new DayStartChooser(sim);
            // A day-start recurring event runs first and reaches the chooser through its next
            // field. With none, the chooser is pushed directly.
            if (dayStart != null) {
                dayStart.next = state;
                sim.pushState(dayStart);
            } else {
                sim.pushState(state);
            }
        }
    }
    
    // Runs the day-end recurring event, if any, before this step again.
    @Override
    public Promise onExit() {
    	SimStep dayEnd = sim.getRecurringEventState(Sim.SimTime.DAY_END);
    	if (dayEnd != null) {
    		dayEnd.next = this;
    		sim.pushState(dayEnd);
    	} else {
    		sim.pushState(this);
    	}
    	return null;
    }
}
