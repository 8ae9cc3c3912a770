package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.util.Promise;

/**
 * Move the player's party to the next hex in the specified
 * direction.
 */
public class MoveAction extends SimStep {
    // set when a road leads in the direction of movement
    private boolean pathFound = false;
    private Direction direction;

    /**
     * Constructor requires the simulation engine, and the
     * direction of the party movement.
     *
     * @param sim
     * @param dir
     */
    public MoveAction(Sim sim, Direction dir) {
        super(sim);
        this.direction = dir;
    }

    @Override
    public String toString() {
        return "Move";
    }

    @Override
    public void run() {
        // Stays null on a road, so no navigation or river check is pushed.
        SimStep eventState = null;

        // if there is a road along the direction we're moving,
        // don't need a navigation check
        if(sim.curHex.hasRoad(direction)) {
            // Also decides in endMove() that road events are checked before regular ones.
            pathFound = true;
        }
        else {
            // navigation check to determine whether the party gets lost
            TerrainType terrain = sim.curHex.getTerrain();
            String terrainName = terrain.toString().toLowerCase();
            String message = Strings.format("LOST", terrainName);
            // The message names the terrain in lower case, for example "forest".
            eventState = new CheckLost(sim, terrain, message);

            // chain a river crossing check after the navigation check
            if(sim.curHex.hasRiver(direction)) {
                // A river crossing is checked only off-road. The road case skips this check even
                // where a river lies that way.
                eventState.next = new CheckRiverCrossing(sim);
            }
        }

        if(eventState != null) {
            sim.pushState(eventState);
        }
        else {
            // no navigation needed, finish simulation step
            sim.popState();
        }
    }

    @Override
    public Promise onExit() {
        // Cleared before moving, so a crossing flag from an earlier step does not carry over.
        sim.crossingRiver = false;

        Promise result;
        // A lost party stays in its hex, and endMove() then triggers no event.
        if(!sim.lost) {
            // move to hex
            sim.setCurrentHex(sim.curHex.getNeighbor(direction));

            result = RoadOfKings.instance.selectHex(sim.curHex.getX(), sim.curHex.getY());
            // Events are checked only after the map has finished selecting the new hex.
            result.then(new MoveCallback(this));
        }
        else {
            endMove();
            result = null;
        }

        return result;
    }

    /**
     * Finish a movement step, possibly checking for an event if necessary.
     */
    final void endMove() {
        // Checks for an event only if none has occurred this step and the party is not lost.
        SimStep eventStep = null;

        if(!sim.eventOccurred && !sim.lost) {
            // on a road, check road events first, then regular events
            if (pathFound) {
                // On a road, the road-only event check runs first, then the regular check is
                // appended after it.
                eventStep = new CheckEvent(sim, sim.curHex, TerrainType.ROAD, false, true, false);
                eventStep.append(new CheckEvent(sim, sim.curHex, null, true, true, true));
            }
            else {
                eventStep = new CheckEvent(sim, sim.curHex, null, true, true, true);
            }
        }

        if(eventStep != null) {
            sim.pushState(eventStep);
        }
    }
}
