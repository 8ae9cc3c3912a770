package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

/**
 * Player character has been killed, or the player won the game.
 */
public class GameOverAction extends SimStep {
    private boolean won;
    private String message;

    /**
     * Constructor requires that the game state be specified (whether the player is
     * dead, or whether the player won the game), current simulation engine, and a
     * message to be displayed to the user on the game over screen.
     *
     * @param sim
     * @param won
     * @param message
     */
    public GameOverAction(Sim sim, boolean won, String message) {
        // The result is recorded and the save is cleared when this step is built, not when it
        // runs.
        super(sim);

        StringBuilder buf;

        this.won = won;

        buf = new StringBuilder();
        // The on-screen text is the given message, a blank line, then the gold and day summary.
        buf.append(message).append("\n\n");
        buf.append(Strings.format("GOLD_ACCUMULATED", sim.getGold(), sim.day));
        this.message = buf.toString();

        // A loss uses the sim's deathSentence, for example "Starved to death." from EatAction.
        String fate = won ? Strings.get("CROWNED_KING") : RoadOfKings.instance.sim.deathSentence;

        RoadOfKings.instance.getPlatform().trackEvent("GameOver",
                "win", String.valueOf(won),
                "difficulty", RoadOfKings.instance.sim.difficulty.toString(),
                "days", String.valueOf(RoadOfKings.instance.sim.day),
                "gold", String.valueOf(RoadOfKings.instance.sim.getGold()),
                "fate", fate);

        RoadOfKings.instance.gameData.addScore(
                RoadOfKings.instance.sim.player.jsGet_name(), won,
                RoadOfKings.instance.sim.difficulty,
                RoadOfKings.instance.sim.day,
                RoadOfKings.instance.sim.getGold(),
                fate);
        // Once this runs, the finished game cannot be resumed from its save.
        RoadOfKings.instance.clearSaveData();
    }

    @Override
    public String toString() {
        return "GameOver";
    }

    @Override
    public void run() {
        String[] options = new String[1];
        options[0] = Strings.get("OK");

        Promise p = RoadOfKings.instance.showMessageScreen(message, options, false);

        // The step ends only after the player confirms the single OK option.
        p.then(new GameOverCallback(this));
    }

    @Override
    public Promise onExit() {
        // Returns to a start screen, told whether the game was won.
        next = new StartScreen(sim, won);
        return null;
    }
}
