package com.pridevex.roadofkings.sim.actions;

import com.pridevex.roadofkings.util.Callback;

/**
 * Runs after the game-over screen is confirmed and ends the step.
 */
class GameOverCallback implements Callback {
    final GameOverAction owner;

    GameOverCallback(GameOverAction owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object value, Object... params) {
        // finish game over and return to start screen
        owner.sim.popState();

        return null;
    }
}
