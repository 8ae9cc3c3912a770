/*
 * Starts the game through GameDriver with tips turned off, taps PLAY twice past the main menu to
 * reach the map, and then calls requestHexAction directly. The stamps are checked through the XML
 * that saveTitlesAndStamps writes. The camera is checked through the map's world position before
 * the action, while it runs, and after its promise resolves.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Promise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringWriter;

/** A script's stamp that asks for the camera (addStamp(x, y, name, true)): the map centres on the hex,
 * the stamp appears, and the camera goes back to where it was. */
@RunWith(RobolectricTestRunner.class)
public class HexActionTest {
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
	 * Writes the map's titles and stamps into a string so that a stamp can be found by its name;
	 * an IOException from the writer is rethrown unchecked.
	 */
	private static String stamps(MapScreen map) {
		final StringWriter out = new StringWriter();
		try (XmlWriter xml = new XmlWriter(out)) {
			map.saveTitlesAndStamps(xml.element("map"));
		} catch (java.io.IOException ex) {
			throw new RuntimeException(ex);
		}
		return out.toString();
	}

	@Test
	public void anAuditedStampWaitsForTheCameraWhichThenGoesBack() throws Exception {
		game.toMainMenu("tipsenabled=false");
		game.tap(Strings.get("PLAY"));
		game.tap(Strings.get("PLAY"));
		// The map counts as up once its N direction text shows.
		game.waitFor(() -> game.texts().contains("N"));
		final MapScreen map = RoadOfKings.instance.getMapScreen();
		final NullSafePair<Float, Float> before = map.getWorldPosition();

		// A one-slot array that the promise's callback can set.
		final boolean[] done = {false};
		final Promise promise = RoadOfKings.instance.requestHexAction(4, 3, "camp", true, true);
		promise.then((result, args) -> done[0] = true);
		// The stamp is not placed at once; the assertion message is the XML itself, to show what
		// was there.
		assertFalse(stamps(map), stamps(map).contains("camp"));
		game.waitFor(() -> stamps(map).contains("camp"));
		// Moving more than one unit on either axis counts as a camera move.
		assertTrue("the camera moved to the hex", Math.abs(map.getWorldPosition().first - before.first) > 1
				|| Math.abs(map.getWorldPosition().second - before.second) > 1);
		game.waitFor(() -> done[0]);
		// The camera is back within 0.01 of where it started once the promise has resolved.
		assertEquals(before.first, map.getWorldPosition().first, 0.01f);
		assertEquals(before.second, map.getWorldPosition().second, 0.01f);
	}
}
