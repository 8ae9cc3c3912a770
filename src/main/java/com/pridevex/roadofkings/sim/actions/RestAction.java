package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.utils.Array.ArrayIterator;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

/**
 * Rest a bit, see events or possibly pay for a hotel.
 */
public class RestAction extends SimStep {
    /**
     * Constructor requires that the simulation engine be provided.
     *
     * @param sim
     */
    public RestAction(Sim sim) {
        super(sim);
    }

    @Override
    public String toString() {
        return "Rest";
    }

    @Override
    public void run() {
        // only offer hotels if your current hex has a hotel
        String[] options = null;
        Promise p;
        int restCost;

        // Lodging is offered only in towns, castles, temples and oases.
        if(sim.curHex.hasRuntimeFeature(Feature.TOWN) ||
            sim.curHex.hasRuntimeFeature(Feature.CASTLE) ||
            sim.curHex.hasRuntimeFeature(Feature.TEMPLE) ||
            sim.curHex.hasRuntimeFeature(Feature.OASIS)) {

            restCost = sim.curHex.getRuntimeRestCost();
            // The cost covers the whole party. Example: 3 gold per person x 4 members = 12.
            restCost *= sim.party.size;
            if(sim.getGold() >= restCost) {
                // user gets to choose between hotel and gutter
                if(restCost > 0) {
                    String message = Strings.get("TOWN_SLEEP_TEXT");
                    // The inn must stay at index 0, because RestCallback compares the choice
                    // against options[0].
                    options = new String[] {
                        Strings.format("TOWN_SLEEP_INN", sim.party.size),
                        Strings.format("TOWN_SLEEP_GUTTERS"),
                    };

                    p = RoadOfKings.instance.showOptions(message, options);
                }
                else {
                    // lodging is free here
                    String message = Strings.get("TOWN_SLEEP_FREE");

                    // Free lodging leaves options null. RestCallback sees cost 0 and never reads
                    // it.
                    p = RoadOfKings.instance.showAlert(message);
                }

                // Passes the cost and options so RestCallback can tell inn from gutter and charge
                // the cost.
                p.then(new RestCallback(this), restCost, options);
            }
            else {
                // check for a random event
                sim.pushState(new CheckEvent(sim, sim.curHex, null, true, true, true));
            }
        }
        else {
            // check for a random event
            sim.pushState(new CheckEvent(sim, sim.curHex, null, true, true, true));
        }
    }

    @Override
    public Promise onExit() {
        // No healing after a fight or an escape.
        if (!sim.hadCombat && !sim.escaped) {
            // if no combat, heal party
            // Its own iterator: healing refreshes the party panel, which iterates the party too.
            for (PlayerCharacter character : new ArrayIterator<PlayerCharacter>(sim.party)) {
                character.heal(sim.config.getInt("restHealing") + sim.restHealingBonus);
            }
        }
        return null;
    }
}
