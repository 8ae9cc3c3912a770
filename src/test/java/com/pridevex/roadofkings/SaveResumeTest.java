/*
 * Tests the save cycle around a single day. A backup snapshot is written for the day, a save is
 * written on leaving the map or a fight, and resume must restore the sim exactly, which is checked
 * by comparing the XML that writeSave produces. A crash is imitated by stopping the driver without
 * a clean exit and setting StartScreen's private static firstRun flag back to true. After that the
 * start screen asks whether to report the crash and whether to restore the backup.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.actions.StartScreen;
import com.pridevex.roadofkings.ui.screens.DifficultyScreen;
import com.pridevex.roadofkings.ui.screens.TitleScreen;
import com.pridevex.roadofkings.ui.screens.combat.CombatScreen;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;

/** Jobs 15 and 19 (map and combat): the day snapshot, the save on exit and in combat, resume with the
 * day's inputs replayed, and the crash report and restore questions. */
@RunWith(RobolectricTestRunner.class)
public class SaveResumeTest {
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

	static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	static Sim sim() {
		return RoadOfKings.instance.sim;
	}

	/** The sim as a save writes it. */
	static String state() throws Exception {
		final StringWriter out = new StringWriter();
		final XmlWriter xml = new XmlWriter(out);
		sim().writeSave(xml);
		xml.close();
		return out.toString();
	}

	private void waitForText(String text) {
		game.waitFor(() -> game.texts().contains(text));
	}

	/** A new game without events or getting lost, one day travelled north to the castle: day 2. With
	 * bandits, they wait on the start hex (placed on day 1, so day 2's snapshot holds them). */
	private void playToDayTwo(boolean bandits) throws Exception {
		game.toMainMenu("tipsenabled=false");
		// toggleCheat flips the state, so these switch the cheats on only because tearDown cleared
		// them after the previous test.
		sim().toggleCheat("noevents");
		sim().toggleCheat("neverlost");
		game.tap(Strings.get("PLAY"));
		// The menu's Play, then the difficulty screen's Play.
		game.tap(Strings.get("PLAY"));
		waitForText("N");
		if (bandits) {
			sim().addPlacedEvent(2, 2, "bandits", 100, true);
		}
		game.tap("N");
		// Day 2 and a visible S button mean the party stands on the castle with its choices up.
		game.waitFor(() -> sim().day == 2 && game.texts().contains("S"));
	}

	/** Leaves the running game without a clean exit and starts it again as a new process would. */
	private void restartAfterCrash() throws Exception {
		game.stop();
		game = new GameDriver();
		// firstRun is private and static, so reflection sets it back to true for the new driver's
		// start screen.
		final Field firstRun = StartScreen.class.getDeclaredField("firstRun");
		firstRun.setAccessible(true);
		firstRun.set(null, true);
	}

	@Test
	public void quitOnTheMapSavesAndPlayResumesTheDayWithItsInputsReplayed() throws Exception {
		playToDayTwo(false);
		assertTrue("the day's snapshot", file("savegame.bak").exists());
		game.tap("S");
		// Travelling S back to the start hex ends in the rations question, so the state is
		// captured mid-day.
		waitForText(Strings.get("EAT_RATIONS"));
		final String before = state();
		final String hex = sim().curHex.getX() + "," + sim().curHex.getY();

		game.back();
		game.waitFor(() -> game.activity.isFinishing());
		// destroy runs the activity's teardown. Afterwards savegame.sav must exist and the day's
		// backup must be gone.
		game.destroy();
		assertTrue(file("savegame.sav").exists());
		assertFalse(file("savegame.bak").exists());

		game.stop();
		game = new GameDriver();
		game.toMainMenu("tipsenabled=false");
		game.tap(Strings.get("PLAY"));
		// Yes answers the resume question.
		game.tap(Strings.get("YES"));
		game.waitFor(() -> game.screen() instanceof MapScreen && game.texts().contains(Strings.get("EAT_RATIONS")));
		assertEquals(2, sim().day);
		assertEquals(hex, sim().curHex.getX() + "," + sim().curHex.getY());
		// Replaying the day's inputs must rebuild exactly the state from before quitting, and
		// replay must have finished.
		assertEquals(before, state());
		assertNull("no death sentence was set", sim().deathSentence);
		assertFalse(RoadOfKings.instance.isReplaying());
		// The rest of the day is played live.
		game.tap(Strings.get("EAT_RATIONS"));
		game.waitFor(() -> sim().day == 3);
		// A companion without an icon of its own still shows its name's icon after a load.
		sim().addPartyMember((PlayerCharacter)sim().newObject("PlayerCharacter", "Old Squire", 5, 12, 1, 3, "0"));
		sim().readSave(new XmlReader().parse("<sim>" + state() + "</sim>"));
		assertEquals("old-squire", sim().party.get(1).getIconName());
	}

	@Test
	public void backInCombatSavesAndResumeReplaysTheFightToTheSameTurn() throws Exception {
		playToDayTwo(true);
		game.tap("S");
		waitForText("Fight");
		game.tap("Fight");
		game.waitFor(() -> game.screen() instanceof CombatScreen && game.texts().contains(Strings.get("ATTACK")));
		game.settle();
		game.tap(Strings.get("ATTACK"));
		game.settle();
		// A record of every fighter after one attack. Resume must reach the same turn with
		// identical endurance.
		final String fight = fighters();
		assertTrue(fight, fight.contains("Bandit 1"));

		game.back();
		game.waitFor(() -> game.screen() instanceof TitleScreen && game.texts().contains(Strings.get("PLAY")));
		assertTrue(file("savegame.sav").exists());
		// No starts a new game instead; backing out of it keeps the save.
		game.tap(Strings.get("PLAY"));
		game.tap(Strings.get("NO"));
		game.waitFor(() -> game.screen() instanceof DifficultyScreen);
		game.back();
		game.tap(Strings.get("PLAY"));
		game.tap(Strings.get("YES"));
		game.waitFor(() -> game.screen() instanceof CombatScreen);
		game.settle();
		assertEquals(fight, fighters());
		assertFalse(RoadOfKings.instance.isReplaying());
	}

	/** Each fighter's id, name and endurance. */
	private static String fighters() {
		final StringBuilder out = new StringBuilder();
		// Allies first, then enemies, each written as id, name, '=', current endurance and a
		// space.
		for (Combatant c : sim().combat.allies) {
			out.append(c.getId()).append(c.jsGet_name()).append('=').append(c.jsGet_curEndurance()).append(' ');
		}
		for (Combatant c : sim().combat.enemies) {
			out.append(c.getId()).append(c.jsGet_name()).append('=').append(c.jsGet_curEndurance()).append(' ');
		}
		return out.toString();
	}

	@Test
	public void afterACrashTheReportAndRestoreQuestionsBringTheDayBack() throws Exception {
		playToDayTwo(false);
		restartAfterCrash();
		// The log is cleared so that only a report sent after Yes is found.
		ShadowLog.clear();
		game.toMainMenu("tipsenabled=false");
		waitForText(Strings.get("ASK_REPORT_CRASH"));
		game.tap(Strings.get("YES"));
		waitForText(Strings.get("ASK_RESTORE_SAVEGAME"));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("CrashReport")));
		game.tap(Strings.get("YES"));
		// Yes to restore turns the backup into savegame.sav.
		game.waitFor(() -> !file("savegame.bak").exists());
		assertTrue(file("savegame.sav").exists());

		game.tap(Strings.get("PLAY"));
		game.tap(Strings.get("YES"));
		game.waitFor(() -> game.screen() instanceof MapScreen && sim().day == 2 && game.texts().contains("S"));
	}

	@Test
	public void aRefusedRestoreDropsTheBackupAndIsNotAskedAgain() throws Exception {
		playToDayTwo(false);
		restartAfterCrash();
		game.toMainMenu("tipsenabled=false");
		waitForText(Strings.get("ASK_REPORT_CRASH"));
		game.tap(Strings.get("NO"));
		waitForText(Strings.get("ASK_RESTORE_SAVEGAME"));
		game.tap(Strings.get("NO"));
		// No to restore deletes the backup and leaves no save, so Play goes straight to the
		// difficulty screen.
		game.waitFor(() -> !file("savegame.bak").exists());
		assertFalse(file("savegame.sav").exists());
		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.screen() instanceof DifficultyScreen);

		// A second crash restart finds no backup, so neither question is asked.
		restartAfterCrash();
		game.toMainMenu("tipsenabled=false");
		game.settle();
		assertFalse(game.describe(), game.texts().contains(Strings.get("ASK_REPORT_CRASH")));
	}
}
