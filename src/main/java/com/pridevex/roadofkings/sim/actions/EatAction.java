package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.PartyIterator;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.sim.TerrainType;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.screens.map.PartyPanel;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

/**
 * Perform the eat action, deducting food from the party inventory.
 */
public class EatAction extends SimStep {
    /**
     * Kept as a field so eatMeal() can remove a dead companion from the party during iteration.
     */
    private PartyIterator partyIterator;
    /**
     * Companions who failed the morale roll; they are removed only after the desertion alert
     * closes.
     */
    Array starvingCharacters;
    private int foodCost;
    private int remainingExtraFood;

    /**
     * Constructor requires the current simulation engine, and a
     * number of extra meals that are eaten before the party's own
     * food is used.
     *
     * @param sim
     * @param extraMeals
     */
    public EatAction(Sim sim, int extraMeals) {
        super(sim);
        // Shared extra food is added to this step's extra meals, and the total is drawn down
        // member by member.
        remainingExtraFood = sim.extraFood + extraMeals;
        starvingCharacters = new Array();
    }

    @Override
    public String toString() {
        return "Eat";
    }

    @Override
    public void run() {
        // Stays true only if every member ate, which decides the eat or starve sound.
        boolean fed = true;

        // A member's meal costs 2 food in desert without an oasis when the desert penalty is on,
        // otherwise 1.
        foodCost = 1;
        if(sim.curHex.getTerrain() == TerrainType.DESERT && !sim.curHex.hasRuntimeFeature(Feature.OASIS) &&
           sim.desertFoodPenalty) {
            foodCost = 2;
        }

        partyIterator = new PartyIterator(sim.party);
        while(partyIterator.hasNext()) {
            // Every member must eat, so no short-circuit: &= still calls eatMeal() after a
            // starving member.
            fed &= eatMeal(partyIterator.nextMember());
        }

        if(fed) {
            SoundManager.getInstance().playSound(SoundFiles.eatSound);
        }
        else {
            SoundManager.getInstance().playSound(SoundFiles.starveSound);
        }

        // This pops the step itself when nobody deserts; otherwise AbandonCallback pops it.
        promptDesertion();
    }

    /**
     * Consumes a meal for the provided player character. If there isn't
     * enough food for the character, the character starves and may decide
     * to leave the party.
     *
     * @param character The player character to be fed.
     */
    private boolean eatMeal(PlayerCharacter character) {
        // Returns true if the character ate. On starving, deals damage and may remove the
        // companion or queue a desertion.
        boolean fed = false;
        
        PartyPanel panel = RoadOfKings.instance.getMapScreen().getPartyPanel();

        // use any extra food first
        int costRemaining = foodCost;
        if (remainingExtraFood > 0) {
            // Example: cost 2 with 1 extra food left leaves 1 to take from the party's food, and
            // the extra food is used up.
            int foodDeducted = Math.min(costRemaining, remainingExtraFood);
            remainingExtraFood -= foodDeducted;
            costRemaining -= foodDeducted;
        }

        // Food is consumed only when extra food did not cover the whole cost.
        if (costRemaining < 1 || sim.consumeFood(costRemaining)) {
            // normal meal
            RoadOfKings.instance.log(LogLevel.INFO, "%s eats a meal.", character);
            panel.showStatusChange(character, false);
            fed = true;
        }
        else {
            // awww, starving
            panel.showStatusChange(character, true);
            RoadOfKings.instance.log(LogLevel.INFO, "%s starves.", character);
            // Used as the fate if this starvation ends the game.
            sim.deathSentence = "Starved to death.";
            // Damage is a fraction of max endurance, at least 1. Example: 0.25 x 10 = 2.5 gives 2
            // damage.
            character.damage(Math.max(1, (int)(sim.config.getFloat("starveDamage") * character.jsGet_maxEndurance())));

            // The player never deserts and is never removed here.
            if(character != sim.player) {
                // companions may leave the party
                if (character.isDead()) {
                    // no body left
                    partyIterator.remove();
                } else if (character.jsGet_leaveWhenStarving()) {
                    int luck = sim.config.getInt("luck");
                    int roll = SeededRandom.nextInRange(1, 6);
                    RoadOfKings.instance.log(LogLevel.INFO, "%s checking morale, roll: %d luck: %d", character.jsGet_name(), roll, luck);
                    // Roll 1-6. A roll at or above luck means the companion leaves. Example: luck
                    // 4 gives 3 in 6.
                    if (roll >= luck) {
                        starvingCharacters.add(character);
                    }
                }
            }
        }

        return fed;
    }

    /**
     * Show GUI alert saying which characters will desert the party; once
     * the alert is done, remove those characters from the active party.
     */
    private Promise promptDesertion() {
        Promise promise = null;

        // No deserters means no alert, so the step finishes at once.
        if(starvingCharacters.size < 1) {
            sim.popState();
        }
        else {
            StringBuilder buffer = new StringBuilder();
            // Joins the names as "A, B, " + AND + " C". With two names the AND text still follows
            // a comma.
            for (int i = 0; i < starvingCharacters.size; ++i) {
                PlayerCharacter character = (PlayerCharacter)starvingCharacters.get(i);
                if (i > 0) {
                    if (i < starvingCharacters.size - 1) {
                        buffer.append(", ");
                    } else {
                        buffer.append(", ").append(Strings.get("AND")).append(" ");
                    }
                }
                buffer.append(character.jsGet_name());
            }
            // Appended right after the last name, with no separator.
            buffer.append(Strings.get("ABANDON"));

            promise = RoadOfKings.instance.showAlert(buffer.toString());
            // The deserters are removed only after the player closes the alert.
            promise.then(new AbandonCallback(this));
        }

        return promise;
    }

    @Override
    public Promise onExit() {
        return null;
    }
}
