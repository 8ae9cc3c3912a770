/*
 * Both fields are final and set once, so the runnable only carries the byte array from the posting
 * thread to startGame.
 */
package com.pridevex.roadofkings;

/** Starts the game with the secret key on the render thread; the key arrives on the network thread. */
class StartGameRunnable implements Runnable {
    final RoadOfKings game;
    final byte[] key;

	StartGameRunnable(RoadOfKings game, byte[] key) {
		this.game = game;
		this.key = key;
	}

	@Override
	public void run() {
		game.startGame(key);
	}
}
