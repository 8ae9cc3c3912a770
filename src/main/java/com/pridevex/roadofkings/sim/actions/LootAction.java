package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.sim.ItemSequence;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

/**
 * Present the user with 0 or more items to place in their inventory.
 */
public class LootAction extends SimStep implements Callback {
    /**
     * Walks through the items one at a time. Its completion ends this step through call().
     */
    private ItemSequence looter;

    /**
     * Constructor requires the simulation engine, and an arbitrary
     * number of items names to be added to the player inventory.
     *
     * @param sim
     * @param itemNames
     */
    public LootAction(Sim sim, String... itemNames) {
        super(sim);
        looter = new ItemSequence(sim, itemNames);
        // Gives this step to the sequence before run() starts it, so call() below fires when
        // looting finishes.
        looter.then(this);
    }

    @Override
    public String toString() {
        return "Loot";
    }

    @Override
    public void run() {
        looter.start();
    }

    @Override
    public Object call(Object value, Object... params) {
        // finish looting
        sim.popState();
        // Passes the value through unchanged.
        return value;
    }

    @Override
    public Promise onExit() {
        return null;
    }
}
