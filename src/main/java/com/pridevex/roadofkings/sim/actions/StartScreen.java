/*
 * Drives the main menu step. Whenever the menu is needed, prepareResume either loads the save file
 * reported by RoadOfKings at once or shows the menu screen with this object as its callback. call
 * dispatches on the chosen label. Play asks whether to resume a stored game, and Force Start loads
 * savedGame or starts a new game. The other options reopen the menu before showing scores,
 * settings or the social page. A new game sets ChooseDifficulty as the next step and pops this
 * one.
 */
package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.ui.screens.CreditsScreen;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

import java.io.IOException;

public class StartScreen extends SimStep implements Callback {

	/**
	 * Shared by every instance, so the crash-report check runs only for the first start screen in
	 * the process.
	 */
	private static boolean firstRun = true;
	private static String facebookIcon;
	private static String playLabel;
	private static String scoresLabel;
	private static String settingsIcon;

	private boolean showMenu = false;

	FileHandle savedGame;

	public StartScreen(Sim sim) {
		this(sim, false);
	}

	public StartScreen(Sim sim, boolean showMenu) {
		super(sim);
		this.showMenu = showMenu;
		sim.reset();
		// Labels are looked up once and kept statically for later instances.
		if (playLabel == null) {
			facebookIcon = "fb_icon";
			playLabel = Strings.get("PLAY");
			scoresLabel = Strings.get("SCORES");
			settingsIcon = "settings_icon";
		}
	}

	@Override
	public String toString() {
		return "Start";
	}

	@Override
	public void run() {
		prepareResume();
		if (showMenu) {
			RoadOfKings.instance.pushScreen(new CreditsScreen(), true);
		}
		if (firstRun) {
			firstRun = false;
			if (RoadOfKings.instance.getSaveFile() == null) {
				RoadOfKings.instance.checkCrashReport().then(new StartCallback(this));
			}
		} else {
			RoadOfKings.instance.getPlatform().menuShown();
		}
	}

	final Promise prepareResume() {
		Promise screen;
		savedGame = RoadOfKings.instance.getSaveFile();
		if (savedGame != null) {
			// A pending save skips the menu and loads straight away through the Force Start branch
			// of call.
			Object ret = this.call("Force Start");
			if (ret instanceof Promise) {
				screen = (Promise)ret;
			} else {
				screen = Promise.resolvedWith(null);
			}
		} else {
			Array<String> options = new Array<String>();
			options.add(facebookIcon);
			options.add(settingsIcon);
			options.add(playLabel);
			options.add(scoresLabel);
			screen = RoadOfKings.instance.showMessageScreen(null, options.toArray(String.class), true);
			screen.then(this);
		}

		return screen;
	}

	@Override
	public Object call(Object result, Object... complete) {
		if (playLabel.equals(result)) {
			FileHandle savedGame = RoadOfKings.instance.getSavedGameFile();
			if (savedGame != null && savedGame.exists()) {
				// The menu is rebuilt first, and its promise is handed to ResumeCallback, which
				// resolves it with Force Start once the player answers.
				Promise screen = prepareResume();
				RoadOfKings.instance.askYesNo("Would you like to resume your previous game?")
					.then(new ResumeCallback(this), screen, savedGame);
			} else {
				startNewGame();
			}
		} else if ("Force Start".equals(result)) {
			if (savedGame != null) {
				FileHandle savedGameFile = savedGame;
				savedGame = null;
				loadGame(savedGameFile);
			} else {
				startNewGame();
			}
		} else if (scoresLabel.equals(result)) {
			// Each of these options reopens the menu first, because the menu screen's promise has
			// already resolved with this choice.
			prepareResume();
			RoadOfKings.instance.showScores();
		} else if (settingsIcon.equals(result)) {
			prepareResume();
			RoadOfKings.instance.showSettings();
		} else if (facebookIcon.equals(result)) {
			prepareResume();
			RoadOfKings.instance.openUrl("http://social.example/studio");
		}
		return result;
	}

	private void startNewGame() {
		// The next step is set before popping, so ChooseDifficulty follows this one.
		next = new ChooseDifficulty(sim);
		sim.popState();
	}

	private void loadGame(FileHandle savedGame) {
		try {
			RoadOfKings.instance.loadGame(savedGame);
		} catch (IOException ex) {
			RoadOfKings.instance.logError(ex);
			RoadOfKings.instance.showAlert("An error occurred loading the saved game.")
				.then(new LoadErrorCallback(this));
		}
	}

	@Override
	public Promise onExit() {
		return null;
	}

}
