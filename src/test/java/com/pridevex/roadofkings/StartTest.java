/*
 * Drives the whole app under Robolectric through GameDriver and checks the start-up path: sign-in,
 * the version check against the driver's server, the loading screen and arrival at the main menu.
 * Each test gets a fresh driver in setUp, which tearDown stops. A test either calls start with no
 * settings, so the account must be typed into the login dialog, or passes settings lines with
 * username= and password=, which skip that dialog. Progress is awaited with waitFor, which polls a
 * condition on the shown texts, the dialog description or the dialog itself rather than asserting
 * at once.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1, 2, 3 and 20: start, sign-in, version check, loading, outside services. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private GameDriver game;

	@Before
	public void setUp() throws Exception {
		game = new GameDriver();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/**
	 * The main menu counts as reached when the text Strings gives for PLAY is among the shown
	 * texts.
	 */
	private boolean atMenu() {
		return game.texts().contains(Strings.get("PLAY"));
	}

	@Test
	public void loginDialogAfterSplashSignsInAndKeepsTheAccount() throws Exception {
		game.start();
		// Right after start no dialog is up yet; the login dialog is expected only after the
		// splash, and login fills it in.
		assertNull(game.dialog());
		game.login(GameDriver.NAME, GameDriver.PASSWORD);
		game.waitFor(this::atMenu);
		// The account must now be saved in settings.ini in the app's files directory, which lets a
		// later start sign in with the same lines the other tests pass to start.
		final String ini = new String(Files.readAllBytes(new File(game.activity.getFilesDir(), "settings.ini").toPath()));
		assertTrue(ini, ini.contains("username=" + GameDriver.NAME) && ini.contains("password=" + GameDriver.PASSWORD));
	}

	@Test
	public void refusedLoginShowsTheErrorAndAsksAgainAndCancelQuits() throws Exception {
		game.start();
		game.login(GameDriver.NAME, "wrong");
		// The server refuses a wrong password with 403 and this text as the body, so this wait
		// proves the server's own message reaches the screen.
		game.waitFor(() -> game.describe().contains("Unknown name or wrong password."));
		assertTrue(game.describe(), game.describe().contains(Strings.get("LOGIN_ERROR")));
		// Dismissing the error must bring the login dialog back, recognised by its Cancel button,
		// and cancelling that must finish the activity.
		game.press("OK");
		game.waitFor(() -> game.describe().contains("Cancel"));
		game.press("Cancel");
		game.frames(2);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void newVersionOffersTheDownloadThenQuits() throws Exception {
		// The served version line differs from the build's, so the check must offer the update
		// instead of going on.
		game.server.version = "Version 0.0";
		game.start("username=" + GameDriver.NAME, "password=" + GameDriver.PASSWORD);
		game.waitFor(() -> game.describe().contains(Strings.get("NEW_VERSION_TITLE")));
		game.press(Strings.get("DOWNLOAD"));
		game.waitFor(() -> game.describe().contains(Strings.get("DOWNLOAD_TITLE")));
		// Robolectric's DownloadManager shadow records enqueued requests instead of downloading,
		// so exactly one request must exist and point at the APK under the server's address.
		final DownloadManager downloads = (DownloadManager)game.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(game.server.address() + "/static/android/roadofkings.apk",
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		game.press("OK");
		game.frames(2);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void serverErrorOffersRetry() throws Exception {
		// The served line is saved so it can be put back before Retry.
		final String version = game.server.version;
		// A null version makes the server answer version.txt with 500, which must show as the
		// server-error dialog.
		game.server.version = null;
		game.start("username=" + GameDriver.NAME, "password=" + GameDriver.PASSWORD);
		game.waitFor(() -> game.describe().contains(Strings.get("SERVER_ERROR_TITLE")));
		// With the line restored, Retry must repeat the check and go on to the menu without
		// quitting.
		game.server.version = version;
		game.press(Strings.get("RETRY"));
		game.waitFor(this::atMenu);
		assertFalse(game.activity.isFinishing());
	}

	@Test
	public void savedAccountLoadsTheGameToTheMainMenu() throws Exception {
		game.start("username=" + GameDriver.NAME, "password=" + GameDriver.PASSWORD);
		// A one-element array lets the lambda record across polls whether the loading text was
		// ever seen; every poll also asserts that no dialog shows, as the saved account must skip
		// the login.
		final boolean[] loading = new boolean[1];
		game.waitFor(() -> {
			assertNull(game.dialog());
			loading[0] |= game.texts().contains(Strings.get("LOADING"));
			return atMenu();
		});
		assertTrue(loading[0]);
		assertNotNull(RoadOfKings.instance.sim);
		assertTrue(game.texts().contains(Strings.get("SCORES")));
	}

	@Test
	public void outsideServicesStayStandIns() throws Exception {
		game.toMainMenu();
		final Platform platform = RoadOfKings.instance.getPlatform();
		// isLocked(null) is false, while "full_game" stays locked even after unlock, so no
		// purchase can open it here.
		assertFalse(platform.isLocked(null));
		assertTrue(platform.isLocked("full_game"));
		platform.unlock();
		assertTrue(platform.isLocked("full_game"));
		platform.trackEvent("RunScript", "script", "test");
		// ShadowLog captures Android log lines, so the event name must appear under the Analytics
		// tag.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("RunScript")));
		// Five idle frames must raise no dialog and leave the menu showing.
		game.frames(5);
		assertNull(game.dialog());
		assertTrue(atMenu());
	}
}
