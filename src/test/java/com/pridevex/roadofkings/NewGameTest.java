/*
 * Walks the new-game path. Difficulty toggles change the intro text and which toggle is checked.
 * The name can be rerolled, or typed in a dialog where Cancel keeps the old name and OK keeps a
 * shortened one. Play then builds the sim on a start hex listed in the default map file. A second
 * test feeds in an event placed by a tag that no hex carries and checks that the game still
 * reaches the map.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.pridevex.roadofkings.sim.RandomEvent;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.screens.DifficultyScreen;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the difficulty screen, the player's name and the start of a new game. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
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
	 * Returns the ROKButton with the given actor name. An unknown name fails the test with that
	 * name as the message.
	 */
	private ROKButton toggle(String name) {
		for (ROKButton button : MenuTest.find(game.screen().stage.getRoot(), ROKButton.class, new Array<>())) {
			if (name.equals(button.getName())) {
				return button;
			}
		}
		throw new AssertionError(name);
	}

	private String name() {
		final java.util.List<String> texts = game.texts();
		// The name is the text right after the "NAME:" label. If the label is missing, indexOf
		// gives -1 and this returns the first text on screen.
		return texts.get(texts.indexOf(Strings.get("NAME") + ":") + 1);
	}

	@Test
	public void difficultyAndNameChosenThenPlayStartsTheMapAtAStartHex() throws Exception {
		game.toMainMenu();
		game.tap(Strings.get("PLAY"));
		assertTrue(game.describe(), game.screen() instanceof DifficultyScreen);
		// Standard is checked by default and its intro is formatted with 60 and 100. Classic
		// changes these to 40 and 150.
		assertTrue(game.texts().contains(Strings.format("INTRO", 60, 100)));
		assertTrue(toggle("Standard").isChecked());

		game.tap("Classic");
		assertTrue(game.describe(), game.texts().contains(Strings.format("INTRO", 40, 150)));
		assertTrue(toggle("Classic").isChecked());
		assertFalse(toggle("Standard").isChecked());

		final String first = name();
		game.tap(Strings.get("RANDOM"));
		assertNotEquals(first, name());

		final String rolled = name();
		game.tap(Strings.get("CUSTOM"));
		game.fill("Someone");
		// Cancel discards the typed name.
		game.press("Cancel");
		assertEquals(rolled, name());
		game.tap(Strings.get("CUSTOM"));
		game.fill("Rodrigo of the Long Road to the Crown");
		game.press("OK");
		// The 37-character entry is stored as its first 24 characters.
		assertEquals("Rodrigo of the Long Road", name());

		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.screen() instanceof MapScreen && RoadOfKings.instance.sim.curHex != null);
		final Sim sim = RoadOfKings.instance.sim;
		assertEquals(Sim.Difficulty.CLASSIC, sim.difficulty);
		assertEquals("Rodrigo of the Long Road", sim.player.jsGet_name());
		assertEquals(1, sim.day);
		assertSame(sim.startingHex, sim.curHex);
		boolean start = false;
		// The current hex counts only if some hex element flagged start has the same x and y.
		for (XmlReader.Element hex : new XmlReader().parse(RoadOfKings.instance.getAsset("data/map/default.xml")).getChildrenByName("hex")) {
			start |= hex.getBooleanAttribute("start", false) && hex.getInt("x") == sim.curHex.getX() && hex.getInt("y") == sim.curHex.getY();
		}
		assertTrue("the party stands on a start hex", start);
		// The init script ran: the castle offers its audience.
		assertTrue(sim.getCustomActions(sim.map.findAnyHexWithTag("CASTLE").getX(), sim.map.findAnyHexWithTag("CASTLE").getY()).size > 0);
	}

	@Test
	public void anEventPlacedByATagThatNoHexCarriesIsLeftOutAndTheGameStarts() throws Exception {
		game.toMainMenu();
		// Replaces the event list with a single entry placed by the tag NOWHERE.
		Sim.initEvents(Array.with(new RandomEvent(new XmlReader().parse("<entry path=\"data/scripts/shrine.js\" placed=\"NOWHERE,100,true\"/>"))));
		// Back to the menu resets the sim, which places the events.
		game.tap(Strings.get("PLAY"));
		game.back();
		game.tap(Strings.get("PLAY"));
		// The second Play is the difficulty screen's, which starts the game.
		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.screen() instanceof MapScreen && RoadOfKings.instance.sim.curHex != null);
	}
}
