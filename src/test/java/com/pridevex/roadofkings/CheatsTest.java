/*
 * Robolectric tests that drive the whole game through GameDriver. They cover the cheat dialog
 * opened by a two-finger swipe, toggling a cheat by entering it twice, the profiling switch in
 * settings, the feedback button, and a mid-day cheat surviving a process restart. Cheats live in a
 * static set shared across tests, so tearDown clears it after stopping the driver.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the cheat entry (two-finger swipe where the build is debuggable), cheats as toggles, the
 * profiling toggle and the feedback button; a cheat entered during a day is replayed on resume. */
@RunWith(RobolectricTestRunner.class)
public class CheatsTest {
	private GameDriver game;

	@Before
	public void setUp() throws Exception {
		game = new GameDriver();
	}

	@After
	public void tearDown() throws Exception {
		game.stop();
		GameDriver.cheats().clear();
	}

	private void debuggable() {
		// Sets the flag on the running activity's ApplicationInfo, so the app sees a debuggable
		// build from then on without restarting.
		game.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
	}

	private void enterCheat(String cheat) {
		game.twoFingerSwipe(0.25f, 0.45f);
		// The dialog appears asynchronously, so the test waits for its text before typing.
		game.waitFor(() -> game.describe().contains(Strings.get("ENTER_CHEAT")));
		game.fill(cheat);
		game.press("OK");
	}

	/** The feedback button: the screen's plain Button (not a ROKButton, not a checkbox) on the stage's root. */
	private Button feedbackButton() {
		for (com.badlogic.gdx.scenes.scene2d.Actor actor : game.screen().stage.getRoot().getChildren()) {
			// Excluding ROKButton leaves only the feedback button among the root's direct
			// children. A result of null means no such button is shown.
			if (actor instanceof Button && !(actor instanceof ROKButton)) {
				return (Button)actor;
			}
		}
		return null;
	}

	@Test
	public void aDebuggableBuildTakesCheatsByTwoFingerSwipeAndShowsProfilingAndFeedback() throws Exception {
		game.toMainMenu();
		game.twoFingerSwipe(0.25f, 0.45f);
		// Before the flag is set, the swipe opens nothing and there is no feedback button.
		assertNull("no cheat entry in a release build", game.dialog());
		assertNull(feedbackButton());

		debuggable();
		game.tap("settings_icon");
		game.tap(Strings.get("EXIT"));
		game.tap(feedbackButton(), 0.5f, 0.5f);
		// The tap must start an activity whose data is the feedback address.
		assertEquals("http://feedback.example", shadowOf(game.activity).getNextStartedActivity().getDataString());

		enterCheat("profile");
		assertTrue(Sim.isCheatEnabled("profile"));
		game.tap("settings_icon");
		// The settings label shows the current state, so tapping it flips OFF to ON and then back.
		game.tap("Profiling OFF");
		assertTrue(game.describe(), game.texts().contains("Profiling ON"));
		game.tap("Profiling ON");
		assertTrue(game.describe(), game.texts().contains("Profiling OFF"));
		game.tap(Strings.get("EXIT"));

		enterCheat("profile");
		assertFalse("a second entry turns the cheat off", Sim.isCheatEnabled("profile"));
	}

	@Test
	public void aCheatEnteredDuringTheDayIsRecordedAndReplayedOnResume() throws Exception {
		game.toMainMenu("tipsenabled=false");
		debuggable();
		SaveResumeTest.sim().toggleCheat("noevents");
		SaveResumeTest.sim().toggleCheat("neverlost");
		game.tap(Strings.get("PLAY"));
		game.tap(Strings.get("PLAY"));
		// The N button showing means the day's direction choice is pending.
		game.waitFor(() -> game.screen() instanceof MapScreen && game.texts().contains("N"));
		game.tap("N");
		game.waitFor(() -> SaveResumeTest.sim().day == 2 && game.texts().contains("S"));
		enterCheat("alwaysflee");
		assertTrue(Sim.isCheatEnabled("alwaysflee"));
		game.tap("S");
		game.waitFor(() -> game.texts().contains(Strings.get("EAT_RATIONS")));
		game.back();
		// Back finishes the activity mid-day, and destroy then tears it down.
		game.waitFor(() -> game.activity.isFinishing());
		game.destroy();

		// A new process: only the day's replay brings the cheat back.
		GameDriver.cheats().remove("alwaysflee");
		game.stop();
		// A fresh driver stands for the new process that resumes the saved game.
		game = new GameDriver();
		game.toMainMenu("tipsenabled=false");
		game.tap(Strings.get("PLAY"));
		game.tap(Strings.get("YES"));
		game.waitFor(() -> game.screen() instanceof MapScreen && game.texts().contains(Strings.get("EAT_RATIONS")));
		// The cheat is back only through the replay of the day, and that replay is over by the
		// time the choice is shown.
		assertTrue(Sim.isCheatEnabled("alwaysflee"));
		assertFalse(RoadOfKings.instance.isReplaying());
	}
}
