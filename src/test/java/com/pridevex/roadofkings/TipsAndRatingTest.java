/*
 * Plays real turns through GameDriver to check when tips and the rate-us prompt appear and what
 * each answer writes to settings.ini. newGame opens the main menu with the given settings lines,
 * turns on the noevents and neverlost cheats and presses PLAY twice, then waits for the N travel
 * button that marks the first turn. Cheats are cleared in tearDown and before a second driver is
 * made, since GameDriver.cheats() is static and would otherwise carry over. The rating tests call
 * maybeShowRateUs directly and read its Promise: resolved at once means no prompt was shown, still
 * open means the prompt is waiting for an answer.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridevex.roadofkings.sim.actions.LootAction;
import com.pridevex.roadofkings.util.Promise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 14 (tips) and job 11's rate-us prompt, with the rules they follow. */
@RunWith(RobolectricTestRunner.class)
public class TipsAndRatingTest {
	/**
	 * Tip texts are matched literally, so a change to their wording must be made here too.
	 */
	private static final String MOVE_TIP = "Tap a direction to travel or choose an action for the day.";
	private static final String DAY_END_TIP = "At the end of each day your party must eat. Hunting saves rations.";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000); two days back, 172 800 000 ms, puts the last
	 * prompt past the one-day wait.
	 */
	private static final long DAY_MS = 86400000L;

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

	private void newGame(String... settings) throws Exception {
		game.toMainMenu(settings);
		SaveResumeTest.sim().toggleCheat("noevents");
		SaveResumeTest.sim().toggleCheat("neverlost");
		game.tap(Strings.get("PLAY"));
		// The first PLAY leaves the main menu and the second starts the game.
		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.texts().contains("N"));
	}

	/**
	 * A tip is open while its Disable Tips button shows, so that button vanishing marks the tip
	 * closed.
	 */
	private void closeTip() {
		game.tap("OK");
		game.waitFor(() -> !game.texts().contains("Disable Tips"));
	}

	@Test
	public void aTipClosedWithOkIsRememberedAndNotShownAgain() throws Exception {
		newGame();
		assertTrue(game.describe(), game.texts().contains(MOVE_TIP));
		closeTip();
		// OK must store the move tip as seentip0=true; only these seentip lines are carried into
		// the restart below.
		assertTrue(MenuTest.settingsIni().contains("seentip0=true"));
		game.tap("N");
		// Travelling north ends the day, which brings up the day-end tip.
		game.waitFor(() -> game.texts().contains(DAY_END_TIP));
		closeTip();
		assertFalse("the state's tip is used up", game.texts().contains(MOVE_TIP));

		// A later start reads the seen tips from settings.ini.
		final List<String> kept = new ArrayList<>();
		for (String line : MenuTest.settingsIni().split("\n")) {
			if (line.startsWith("seentip")) {
				kept.add(line);
			}
		}
		game.stop();
		GameDriver.cheats().clear();
		game = new GameDriver();
		// The second game starts with the seentip lines alone, so a missing tip can only be due to
		// them and not to other saved settings.
		newGame(kept.toArray(new String[0]));
		// settle lets anything pending show first, so the tip's absence is not merely a delay.
		game.settle();
		assertFalse(game.describe(), game.texts().contains(MOVE_TIP));
	}

	@Test
	public void disableTipsStopsTheTipsThatFollow() throws Exception {
		newGame();
		game.tap("Disable Tips");
		// Disable Tips must write tipsenabled=false at once yet leave the current tip open, hence
		// the closeTip that follows.
		assertTrue(MenuTest.settingsIni().contains("tipsenabled=false"));
		closeTip();
		game.tap("N");
		// Day 2 with the S button up is past the point where the first test met the day-end tip,
		// and settle gives it every chance to appear.
		game.waitFor(() -> SaveResumeTest.sim().day == 2 && game.texts().contains("S"));
		game.settle();
		assertFalse(game.describe(), game.texts().contains(DAY_END_TIP));
	}

	@Test
	public void aRichHaulAsksForARatingAndRateNowOpensTheStore() throws Exception {
		// Tips are off so none covers the prompt, and rateUsLastAlert=1 puts the last prompt 1 ms
		// after the epoch, far more than a day ago, so the prompt is due.
		newGame("tipsenabled=false", "rateUsLastAlert=1");
		// Three merchants' purses: at least 60 gold.
		SaveResumeTest.sim().pushState(new LootAction(SaveResumeTest.sim(), "merchant", "merchant", "merchant"));
		game.settle();
		game.tapMiddle();
		game.waitFor(() -> game.texts().contains(Strings.get("RATE_US")));
		assertTrue(game.texts().contains(Strings.get("RATE_US_LATER")) && game.texts().contains(Strings.get("RATE_US_NEVER")));
		game.tap(Strings.get("RATE_US_NOW"));
		game.waitFor(() -> !game.texts().contains(Strings.get("RATE_US")));
		assertTrue(SaveResumeTest.sim().getGold() >= 60);
		// Rate Now must start the store page for this package, which Robolectric records as the
		// next started activity, and write rateUsEnabled=false so the prompt never returns.
		final Intent store = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.pridevex.roadofkings", store.getDataString());
		assertTrue(MenuTest.settingsIni().contains("rateUsEnabled=false"));
	}

	/**
	 * The two frames let a due prompt come up before the caller reads resolved or taps an answer.
	 */
	private Promise askToRate() {
		final Promise answer = RoadOfKings.instance.maybeShowRateUs();
		game.frames(2);
		return answer;
	}

	/**
	 * Taps one of the prompt's options and waits until the RATE_US text is gone.
	 */
	private void answer(String option) {
		game.tap(option);
		game.waitFor(() -> !game.texts().contains(Strings.get("RATE_US")));
	}

	@Test
	public void theRatingIsAskedAtMostDailyUntilNeverOrNow() throws Exception {
		game.toMainMenu();
		// Taken before the first check so the stored time can be compared with it.
		final long start = System.currentTimeMillis();
		// The first haul only starts the clock.
		assertTrue(askToRate().resolved);
		// The first check only stores the current time, at least start, and asks nothing; an
		// immediate second one is within a day and also resolves at once.
		assertTrue(RoadOfKings.instance.settings.getLongOrDefault("rateUsLastAlert", 0) >= start);
		assertTrue(askToRate().resolved);

		RoadOfKings.instance.settings.put("rateUsLastAlert", start - 2 * DAY_MS);
		assertFalse(askToRate().resolved);
		answer(Strings.get("RATE_US_LATER"));
		// Later writes no rateUsEnabled line; it does reset the time, which is why the next check
		// resolves at once.
		assertFalse(MenuTest.settingsIni().contains("rateUsEnabled"));
		assertTrue("asked again only a day later", askToRate().resolved);

		RoadOfKings.instance.settings.put("rateUsLastAlert", start - 2 * DAY_MS);
		RoadOfKings.instance.replaying = true;
		// A replayed day skips a due prompt without resetting the time, so clearing the flag makes
		// the very next check show it.
		assertTrue("no prompt while a day is replayed", askToRate().resolved);
		RoadOfKings.instance.replaying = false;
		assertFalse(askToRate().resolved);
		answer(Strings.get("RATE_US_NEVER"));
		// Never must write rateUsEnabled=false, after which even a check two days overdue resolves
		// at once and shows nothing.
		assertTrue(MenuTest.settingsIni().contains("rateUsEnabled=false"));
		RoadOfKings.instance.settings.put("rateUsLastAlert", start - 2 * DAY_MS);
		assertTrue(askToRate().resolved);
		assertFalse(game.texts().contains(Strings.get("RATE_US")));
	}
}
