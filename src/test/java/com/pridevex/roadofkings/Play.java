/*
 * Helper that gameplay tests share. It owns a GameDriver, starts a new game through the menus and
 * holds the Sim once the map shows. It sets state that outlives the test: the cheats, checked
 * through the static Sim.isCheatEnabled, and the dice hook on SeededRandom's static fields. stop
 * must therefore run after each test to clear them. pin and free bracket any rolls that should be
 * fixed, as give does around a single bundle.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.ItemBundle;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;
import com.pridevex.roadofkings.util.SeededRandom;

/** A new game on the map for the gameplay tests: taps through menu and difficulty screen, events
 * and getting lost switched off by the game's own cheats; the dice can be pinned. */
class Play {
	final GameDriver game;
	Sim sim;

	Play() throws Exception {
		game = new GameDriver();
	}

	/** Main menu -> Play -> the difficulty (tapped when given) -> Play -> the map at the start hex (2,2). */
	Play newGame(String... difficulty) throws Exception {
		game.toMainMenu("tipsenabled=false");
		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.texts().contains(Strings.get("RANDOM")));
		for (String text : difficulty) {
			game.tap(text);
		}
		game.tap(Strings.get("PLAY"));
		// Waiting for ACTION_REST as well as MapScreen makes sure the day's actions are up before
		// sim is read.
		game.waitFor(() -> game.screen() instanceof MapScreen && game.texts().contains(Strings.get("ACTION_REST")));
		sim = RoadOfKings.instance.sim;
		// The cheats are set only after sim exists, because cheat calls toggleCheat on it.
		cheat("noevents");
		cheat("neverlost");
		return this;
	}

	void cheat(String name) {
		// toggleCheat flips the state, so checking first makes cheat and noCheat safe to call
		// twice.
		if (!Sim.isCheatEnabled(name)) {
			sim.toggleCheat(name);
		}
	}

	void noCheat(String name) {
		if (Sim.isCheatEnabled(name)) {
			sim.toggleCheat(name);
		}
	}

	/** Every roll of the game's dice gives its lowest (or highest) value until free() . */
	void pin(final boolean highest) {
		// The hook receives min, max and the rolled value, and always returns min or max, ignoring
		// the value.
		SeededRandom.hook = (min, max, value) -> highest ? max : min;
		SeededRandom.hookEnabled = true;
	}

	void free() {
		SeededRandom.hookEnabled = false;
	}

	/** Taps the control showing the text and waits until the screen shows the expected text. */
	void tap(String text, String expected) {
		// Lets sliding panels (the combat actions) come to rest first.
		game.frames(30);
		game.tap(text);
		waitText(expected);
	}

	void waitText(String expected) {
		game.waitFor(() -> game.describe().contains(expected));
	}

	/** The items of a treasure table's bundle (pinned to its first or last column) put in the inventory. */
	void give(String wealth, boolean last) {
		// The dice are pinned only while the bundle is generated, and free releases them straight
		// after.
		pin(last);
		for (Item item : ItemBundle.generate(wealth, 1).items) {
			sim.inventory.addItem(item);
		}
		free();
	}

	int quantity(String name) {
		for (Item item : sim.inventory.getItems()) {
			if (item.jsGet_name().equals(name)) {
				return item.jsGet_quantity();
			}
		}
		// Returns the first matching item's quantity, or 0 when no item has that name.
		return 0;
	}

	void stop() throws Exception {
		// The dice are freed and the cheats cleared before the driver stops, so the next test
		// starts without them.
		free();
		GameDriver.cheats().clear();
		game.stop();
	}
}
