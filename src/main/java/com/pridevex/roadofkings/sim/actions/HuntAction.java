/*
 * Resolves a hunt with two rolls from 1 to 100: one decides success, the other whether a terrain
 * event follows. The success chance adds the player's endurance percentage, a bonus per companion
 * hunter and the terrain's own chance. On success, the yield grows with the success roll. The food
 * is only added to the inventory in onExit. Run always sets EatAction as next. It then either
 * pushes a ScriptAction for the event or pops itself, after a one-second delay whenever a hunt
 * sound played.
 */
package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

/**
 * Hunt for food.
 */
public class HuntAction extends SimStep {
    /**
     * Stays 0 unless the hunt succeeds; onExit adds rations only when this is positive.
     */
    private int foodGathered = 0;

    /**
     * Constructor requires the simulation engine.
     *
     * @param sim
     */
    public HuntAction(Sim sim) {
        super(sim);
    }

    @Override
    public String toString() {
        return "Hunt";
    }

    @Override
    public void run() {
        int huntSuccess;
        int huntEvent;

        // determine if hunting will acquire any food, and
        // what kind of event will occur
        int huntChance;
        int hunterCount = 0;
        String eventName = null;
        float dialogDelay = 0;

        // Only companions count as hunters; the player is skipped even if flagged.
        for(PlayerCharacter c : (Iterable<PlayerCharacter>) sim.party) {
            if(c != sim.player && c.jsGet_isHunter()) {
                hunterCount++;
            }
        }

        TerrainType terrain = sim.curHex.getTerrain();
        int hunterHuntChanceBonus = sim.config.getIntOrDefault("hunterHuntChanceBonus", 5);
        // Integer math, e.g. endurance 8/10 gives 80, two hunters at bonus 5 add 10, terrain 10
        // gives 100. A chance of 100 or more always succeeds.
        huntChance = sim.player.jsGet_curEndurance() * 100 / sim.player.jsGet_maxEndurance() +
                        (hunterHuntChanceBonus * hunterCount + terrain.getHuntChance());
        huntSuccess = SeededRandom.nextInRange(1, 100);
        huntEvent = SeededRandom.nextInRange(1, 100);

        RoadOfKings.instance.log(LogLevel.INFO, "Hunting rolled %d (chance: %d), hunt event rolled %d.", huntSuccess, huntChance, huntEvent);

        // A roll at or below the chance succeeds.
        if(huntSuccess > huntChance) {
            // hunt failed
            if(huntEvent <= terrain.getHuntFailEventChance()) {
                eventName = sim.selectEventForTerrain(terrain, false);
            }
            else {
                SoundManager.getInstance().playSound(SoundFiles.huntFailureSound);
                dialogDelay = 1;
            }
        }
        else {
            // hunt succeeded

            // any extra event?
            if(huntEvent <= terrain.getHuntSuccessEventChance()) {
                eventName = sim.selectEventForTerrain(terrain, true);
            }

            // determine how much food was gathered
            int foodVarianceRange = terrain.getMaxHuntYield() - terrain.getMinHuntYield();
            // With min 2, max 6 and roll 50, the yield is (int)(4 * 0.5) + 2 = 4, before hunter
            // bonuses.
            float huntOffset = Math.min(1, (float)huntSuccess / 100);
            foodGathered = (int)(foodVarianceRange * huntOffset) + terrain.getMinHuntYield();

            int hunterFoodBonus = sim.config.getIntOrDefault("hunterFoodBonus", 1);
            foodGathered += hunterFoodBonus * hunterCount;
            // Clamps a negative total from configured bonuses or yields to zero.
            foodGathered = Math.max(0, foodGathered);

            RoadOfKings.instance.log(LogLevel.INFO, "Hunt produced %d food. (variance %d-%d, offset: %f)",
                    foodGathered, terrain.getMinHuntYield(), terrain.getMaxHuntYield(), huntOffset);

            if(foodGathered > 0) {
                SoundManager.getInstance().playSound(SoundFiles.huntSuccessSound);
                dialogDelay = 1;
            }
            else {
                SoundManager.getInstance().playSound(SoundFiles.huntFailureSound);
                dialogDelay = 1;
            }
        }

        // Set before any push or pop, so eating follows the hunt on either path.
        next = new EatAction(sim, 0);

        // The event name rides along as the promise parameter that HuntCallback hands back to
        // showResult.
        if(dialogDelay > 0) {
            // wait a moment before showing the result
            RoadOfKings.instance.getCurrentScreen().delay(dialogDelay).then(new HuntCallback(this), eventName);
        }
        else {
            showResult(eventName);
        }
    }

    /**
     * Show the result of hunting.
     *
     * @param eventName
     */
    void showResult(String eventName) {
        if(eventName != null) {
            // push new state with script to execute
            sim.pushState(new ScriptAction(sim, eventName));
        }
        else {
            // no event, finish this step
            sim.popState();
        }
    }

    @Override
    public Promise onExit() {
        Promise dialogPromise;

        if(foodGathered > 0) {
            Item food = (Item)RoadOfKings.instance.sim.newObject("Item", new Object[] {"Rations", Item.Archetype.FOOD});
            // Only the quantity that quantityCanCarry allows at the ration weight is added.
            food.jsSet_quantity(sim.inventory.quantityCanCarry(food.jsGet_weight(), foodGathered));
            sim.inventory.addItem(food);
            // The returned delay holds the exit for a second after the food is added.
            dialogPromise = RoadOfKings.instance.getCurrentScreen().delay(1);
        }
        else {
            dialogPromise = null;
        }

        return dialogPromise;
    }
}
