/*
 * Checks the title screen and the screens it opens, using a fresh GameDriver for each test. It
 * covers navigation by taps and by back, the quit question, the credits scroll, the scores file
 * read back under difficulty tabs, and settings kept in settings.ini. find walks a scene2d group
 * tree to collect actors of one type; this test and others use it to reach sliders, labels and
 * buttons that have no text to tap. played reaches into Robolectric's sound pool shadow by
 * reflection to see which sounds were played.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.ui.screens.CreditsScreen;
import com.pridevex.roadofkings.ui.screens.DifficultyScreen;
import com.pridevex.roadofkings.ui.screens.ScoresScreen;
import com.pridevex.roadofkings.ui.screens.SettingsScreen;
import com.pridevex.roadofkings.ui.screens.TitleScreen;
import com.pridevex.roadofkings.util.XorOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** Jobs 4, 12 (the scores screen), 13, 16 and 19 (the menu's screens): the main menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private GameDriver game;

	@Before
	public void setUp() throws Exception {
		game = new GameDriver();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	private boolean atMenu() {
		return game.screen() instanceof TitleScreen && game.texts().contains(Strings.get("PLAY"));
	}

	/**
	 * Reads settings.ini from the app's files directory in the platform charset.
	 * Files.readAllBytes throws if the game has not written the file yet.
	 */
	static String settingsIni() throws Exception {
		return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.ini").toPath()));
	}

	/**
	 * Depth-first walk in which a matching child is added before its own children are searched, so
	 * found holds actors in tree order. A matching Group is both collected and descended into. The
	 * same array is passed down and returned, so callers can chain first or select on it.
	 */
	static <T extends Actor> Array<T> find(Group group, Class<T> type, Array<T> found) {
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor)) {
				found.add(type.cast(actor));
			}
			if (actor instanceof Group) {
				find((Group)actor, type, found);
			}
		}
		return found;
	}

	@Test
	public void mainMenuOpensItsScreensTheSocialPageAndAsksBeforeQuitting() throws Exception {
		game.toMainMenu();
		// fb_icon is tapped by actor name. It must start a VIEW intent and leave the menu where it
		// was.
		game.tap("fb_icon");
		final Intent social = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, social.getAction());
		assertEquals("http://social.example/studio", social.getDataString());
		assertTrue(game.describe(), atMenu());

		game.tap(Strings.get("SCORES"));
		assertTrue(game.describe(), game.screen() instanceof ScoresScreen);
		game.tap(Strings.get("EXIT"));
		assertTrue(game.describe(), atMenu());
		game.tap("settings_icon");
		assertTrue(game.describe(), game.screen() instanceof SettingsScreen);
		game.tap(Strings.get("EXIT"));
		assertTrue(game.describe(), atMenu());
		game.tap("title");
		assertTrue(game.describe(), game.screen() instanceof CreditsScreen);
		game.back();
		game.tap(Strings.get("PLAY"));
		assertTrue(game.describe(), game.screen() instanceof DifficultyScreen);
		game.back();
		assertTrue(game.describe(), atMenu());

		// Back on the menu itself asks ASK_QUIT. No must keep the activity running, and Yes must
		// finish it.
		game.back();
		assertTrue(game.describe(), game.texts().contains(Strings.get("ASK_QUIT")));
		game.tap(Strings.get("NO"));
		game.waitFor(() -> !game.texts().contains(Strings.get("ASK_QUIT")));
		assertFalse(game.activity.isFinishing());
		game.back();
		game.tap(Strings.get("YES"));
		game.waitFor(() -> game.activity.isFinishing());
	}

	@Test
	public void backLeavesEachScreenOfTheMenu() throws Exception {
		game.toMainMenu();
		// Each control opens one screen, and back from each must return to the menu. Four backs in
		// a row must not finish the activity.
		for (String control : new String[] {Strings.get("SCORES"), "settings_icon", "title", Strings.get("PLAY")}) {
			game.tap(control);
			assertFalse(control, atMenu());
			game.back();
			assertTrue(control + ": " + game.describe(), atMenu());
		}
		assertFalse(game.activity.isFinishing());

		// With a popup up, back waits for it before leaving the screen.
		game.tap("settings_icon");
		RoadOfKings.instance.showAlert("Hold on");
		game.back();
		game.settle();
		// The back is held while the alert shows, so the settings screen and the alert are both
		// still up.
		assertTrue(game.describe(), game.screen() instanceof SettingsScreen && game.texts().contains("Hold on"));
		game.tap("Hold on");
		// Dismissing the alert lets the held back complete.
		game.waitFor(this::atMenu);
	}

	@Test
	public void creditsScrollAndATapGoesBack() throws Exception {
		game.toMainMenu();
		game.tap("title");
		// The first Label in tree order is the credits' title line. Its stage y is taken now and
		// compared after 20 frames.
		final Label first = find(game.screen().stage.getRoot(), Label.class, new Array<>()).first();
		assertEquals("Road of Kings", first.getText().toString());
		final float y = first.localToStageCoordinates(new com.badlogic.gdx.math.Vector2()).y;
		game.frames(20);
		assertTrue("the credits rise", first.localToStageCoordinates(new com.badlogic.gdx.math.Vector2()).y > y);
		game.tapMiddle();
		assertTrue(game.describe(), atMenu());
	}

	@Test
	public void scoresScreenShowsTheSavedScoresUnderTheirDifficultyTab() throws Exception {
		// Writes the scores the way the game reads them: XML, gzip-compressed, then passed through
		// XorOutputStream with a one-byte key. Closing the Writer closes the whole chain, which
		// finishes the gzip trailer before the game starts.
		try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new XorOutputStream((byte)0xe5, new java.io.FileOutputStream(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "scores.dat")))))) {
			out.write("<scores>"
					+ "<score name=\"Alda\" win=\"false\" difficulty=\"Standard\" days=\"12\" gold=\"30\" fate=\"slain by wolves\" time=\"1\"/>"
					+ "<score name=\"Cora\" win=\"true\" difficulty=\"Standard\" days=\"40\" gold=\"120\" fate=\"crowned\" time=\"2\"/>"
					+ "<score name=\"Bert\" win=\"false\" difficulty=\"Classic\" days=\"7\" gold=\"5\" fate=\"starved\" time=\"3\"/>"
					+ "</scores>");
		}
		game.toMainMenu();
		game.tap(Strings.get("SCORES"));
		// The Standard tab shows first. Its two entries are ranked with the winner first, and the
		// Classic entry must not appear.
		List<String> texts = game.texts();
		// The winner ranks first.
		assertEquals(texts.toString(), texts.indexOf("1.") + 1, texts.indexOf("Cora"));
		assertEquals(texts.toString(), texts.indexOf("2.") + 1, texts.indexOf("Alda"));
		// A fate is shown with its first letter capitalised.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("12", "30", "Slain by wolves")));
		assertFalse(texts.toString(), texts.contains("Bert"));

		game.tap("Classic");
		texts = game.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("1.", "Bert", "7", "5", "Starved")));
		// The Classic tab shows only its single entry, ranked 1.
		assertFalse(texts.toString(), texts.contains("Cora") || texts.contains("2."));
	}

	@Test
	public void settingsSlidersAndTipsAreKeptInSettingsIni() throws Exception {
		game.toMainMenu();
		game.tap("settings_icon");
		final Array<Slider> sliders = find(game.screen().stage.getRoot(), Slider.class, new Array<>());
		// The tips toggle is taken as the first Button found that is not an ROKButton.
		final Button tips = find(game.screen().stage.getRoot(), com.badlogic.gdx.scenes.scene2d.ui.Button.class, new Array<>())
				.select(b -> !(b instanceof com.pridevex.roadofkings.ui.ROKButton)).iterator().next();
		assertEquals(1f, sliders.get(0).getValue(), 0.001f);
		assertTrue("tips start enabled", tips.isChecked());

		game.tap(sliders.get(0), 0.25f, 0.5f);
		game.tap(sliders.get(1), 0.5f, 0.5f);
		final float music = sliders.get(0).getValue();
		final float sound = sliders.get(1).getValue();
		// The checks accept a band rather than exact values: music below 0.4, and sound between
		// 0.4 and 0.7.
		assertTrue(music + " " + sound, music < 0.4f && sound > 0.4f && sound < 0.7f);
		// The sound slider plays a preview at its new volume.
		assertTrue(played().stream().anyMatch(p -> Math.abs(p.leftVolume - sound) < 0.001f));
		game.tap(tips, 0.5f, 0.5f);
		final String ini = settingsIni();
		// The ini must hold each slider value exactly as Float's string form writes it, plus the
		// tips flag as false.
		assertTrue(ini, ini.contains("musicvolume=" + music) && ini.contains("soundvolume=" + sound) && ini.contains("tipsenabled=false"));

		game.tap(Strings.get("EXIT"));
		game.tap("settings_icon");
		final Array<Slider> again = find(game.screen().stage.getRoot(), Slider.class, new Array<>());
		// Reopening the screen must rebuild it from the saved settings.
		assertEquals(music, again.get(0).getValue(), 0.001f);
		assertEquals(sound, again.get(1).getValue(), 0.001f);
		assertFalse(find(game.screen().stage.getRoot(), Button.class, new Array<>())
				.select(b -> !(b instanceof com.pridevex.roadofkings.ui.ROKButton)).iterator().next().isChecked());
	}

	@SuppressWarnings("unchecked")
	private static List<org.robolectric.shadows.ShadowSoundPool.Playback> played() throws Exception {
		final Field pool = Gdx.audio.getClass().getDeclaredField("soundPool");
		pool.setAccessible(true);
		final Field played = org.robolectric.shadows.ShadowSoundPool.class.getDeclaredField("playedSounds");
		played.setAccessible(true);
		return (List<org.robolectric.shadows.ShadowSoundPool.Playback>)played.get(shadowOf((SoundPool)pool.get(Gdx.audio)));
	}
}
