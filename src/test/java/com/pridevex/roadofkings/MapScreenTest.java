/*
 * Exercises the map screen end to end through GameDriver. Each test starts from the main menu with
 * tips off, switches the noevents and neverlost cheats on while the difficulty screen shows, then
 * starts a game and waits for the first day's choice. Tests tap direction, action and popup
 * controls by their text and check both the visible texts and the sim's state, read through
 * RoadOfKings.instance. travel and waitForChoice keep every step in lock-step with the sim's day
 * counter. The After method clears the cheats and stops the driver.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.script.LockedOption;
import com.pridevex.roadofkings.ui.MapRenderer;
import com.pridevex.roadofkings.ui.screens.DifficultyScreen;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map screen as a player meets it: main menu, Play, the difficulty screen's Play, the map
 * (random events and getting lost switched off by the game's cheats, tips off). The map: a start
 * at (2,2) with a road north to the castle (2,1) and south to (2,3), then south-west to the town (1,3). */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	/**
	 * toMap switches these on. It checks isCheatEnabled first because toggleCheat flips the state,
	 * so a cheat that is already on would otherwise be switched off.
	 */
	private static final String[] CHEATS = {"noevents", "neverlost"};
	private GameDriver game;

	@Before
	public void toMap() throws Exception {
		game = new GameDriver();
		game.toMainMenu("tipsenabled=false");
		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.screen() instanceof DifficultyScreen);
		for (String cheat : CHEATS) {
			if (!Sim.isCheatEnabled(cheat)) {
				sim().toggleCheat(cheat);
			}
		}
		game.tap(Strings.get("PLAY"));
		waitForChoice();
	}

	@After
	public void stop() throws Exception {
		// The cheat set is reached through a static call on GameDriver, not through this instance.
		// It is cleared here so that one test's cheats do not carry into the next test's new
		// driver.
		GameDriver.cheats().clear();
		game.stop();
	}

	private static Sim sim() {
		return RoadOfKings.instance.sim;
	}

	private MapScreen map() {
		return RoadOfKings.instance.getMapScreen();
	}

	/** Waits until the map offers the day's choice (a direction button shows) with no popup over it. */
	private void waitForChoice() {
		// The choice is recognised by a visible text that equals a direction label. matches needs
		// the whole text, so a longer label that contains "N" does not count. hasScreens rules out
		// a popup lying over the map.
		game.waitFor(() -> game.screen() == map() && !map().hasScreens()
				&& game.texts().stream().anyMatch(text -> text.matches("N|NE|SE|S|SW|NW")));
	}

	/**
	 * The day is read before the tap so the wait ends only once the sim has moved past it. A
	 * direction that does not end the day never satisfies the first wait. The final waitForChoice
	 * lets the caller tap again at once.
	 */
	private void travel(String direction) {
		final int day = sim().day;
		game.tap(direction);
		game.waitFor(() -> sim().day > day);
		waitForChoice();
	}

	/**
	 * Taps an actor that shows no text at its centre. The centre in the actor's own space goes to
	 * stage and then to screen coordinates. A down event and then an up event go straight to the
	 * Android view, one frame apart, so the stage handles them as separate events. Each event is
	 * recycled after dispatch because obtain takes it from a pool.
	 */
	private void tap(Actor actor) {
		final Vector2 at = game.screen().stage.stageToScreenCoordinates(actor.localToStageCoordinates(
				new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			final MotionEvent event = MotionEvent.obtain(0, 0, action, at.x, at.y, 0);
			game.graphics.getView().dispatchTouchEvent(event);
			event.recycle();
			game.frames(1);
		}
	}

	private void eatRations() {
		game.waitFor(() -> game.texts().contains("Eat rations"));
		game.tap("Eat rations");
	}

	/**
	 * Portraits are the party panel's children in party order: index 0 is the player and 1 is the
	 * first companion.
	 */
	private Table portrait(int index) {
		return (Table)map().getPartyPanel().getChildren().get(index);
	}

	/**
	 * Two days' travel, S and then SW, reaches the town and its tavern. The last tap dismisses the
	 * popup saying the mercenary has joined.
	 */
	private void hireMercenary() {
		travel("S");
		travel("SW");
		game.tap(Strings.get("ACTION_TAVERN"));
		game.waitFor(() -> game.texts().contains("Hire a mercenary"));
		game.tap("Hire a mercenary");
		game.waitFor(() -> game.texts().contains("A mercenary joins your party."));
		game.tap("A mercenary joins your party.");
		waitForChoice();
	}

	@Test
	public void aDirectionTapMovesThePartyToTheNextHexAndTheStatusFollows() {
		final Hex castle = sim().curHex.getNeighbor(Direction.N);
		assertTrue(game.texts().containsAll(Arrays.asList("NW", "N", "NE", "SW", "S", "SE")));
		// The status line joins its parts with three spaces. On day 1 the party has 0 gold and 10
		// rations.
		assertTrue(game.texts().contains(Strings.get("DAYS") + " 1   " + Strings.get("GOLD") + " 0   " + Strings.get("RATIONS") + " 10"));

		travel("N");

		assertSame(castle, sim().curHex);
		final Actor marker = game.screen().stage.getRoot().findActor("marker");
		// The marker's position inside the MapRenderer, turned back into hex coordinates, must
		// name the castle.
		final NullSafePair hex = ((MapRenderer)marker.getParent()).pixelToHex(marker.getX(), marker.getY());
		assertEquals(castle.getX(), hex.first);
		assertEquals(castle.getY(), hex.second);
		final Vector2 onStage = marker.localToStageCoordinates(new Vector2());
		// The view centres on the marker, to within one pixel.
		assertEquals(game.screen().stage.getWidth() / 2, onStage.x, 1);
		assertEquals(game.screen().stage.getHeight() / 2, onStage.y, 1);
		// The sea lies north-west of the castle: no button for it.
		assertFalse(game.texts().contains("NW"));
		// One day's travel takes one ration: the day goes from 1 to 2 and the rations from 10 to
		// 9.
		assertTrue(game.texts().contains(Strings.get("DAYS") + " 2   " + Strings.get("GOLD") + " 0   " + Strings.get("RATIONS") + " 9"));
	}

	@Test
	public void aPointJustInsideAHexsEastTipIsFoundInThatHex() {
		final MapRenderer renderer = (MapRenderer)game.screen().stage.getRoot().findActor("marker").getParent();
		// An even and an odd column; the point lies in the next column's slanted corner, a little
		// above and below the tip (pixelToHex counts y from the bottom, hexToPixel from the top).
		for (int col = 2; col <= 3; col++) {
			final NullSafePair centre = renderer.hexToPixel(col, 3);
			// Half a hex width right of the centre is the east tip, and stepping 3 pixels back
			// keeps the point inside this hex. For columns 2 and 3, both dy of -2 and dy of 2 must
			// still give (col, 3).
			final float x = (Float)centre.first + renderer.getHexWidth() / 2 - 3;
			for (float dy : new float[] {-2, 2}) {
				final NullSafePair hex = renderer.pixelToHex(x, renderer.getHeight() - (Float)centre.second + dy);
				assertEquals(col, hex.first);
				assertEquals(3, hex.second);
			}
		}
	}

	@Test
	public void aRiverOnTheSouthEastEdgeOfTheRightmostColumnIsDrawn() {
		// A river on the SE edge of the last column, which lies at width - 1. No assertion
		// follows, so the test passes as long as acting and disposing a new renderer throws
		// nothing.
		sim().map.getHex(sim().map.getWidth() - 1, 3).addRiver(Direction.SE);
		final MapRenderer renderer = new MapRenderer(map().getUi().getFont("small-font"));
		// The first act draws the map's chunks.
		renderer.act(0);
		renderer.dispose();
	}

	@Test
	public void theInventoryAndThePartyMembersCardShowWhatTheyHold() {
		game.tap(Strings.get("INVENTORY"));
		game.waitFor(() -> game.texts().contains("Rations (x10)"));
		// Tapping the rations entry must bring the map back to the day's choice with no popup left
		// over it.
		game.tap("Rations (x10)");
		waitForChoice();

		final PlayerCharacter player = sim().player;
		tap(portrait(0));
		// The player's card shows endurance as max / max, which also checks that the player starts
		// at full endurance.
		game.waitFor(() -> game.texts().contains(player.jsGet_maxEndurance() + " / " + player.jsGet_maxEndurance()));
		assertTrue(game.texts().contains(player.jsGet_name()));
		// The player can never be removed.
		assertFalse(game.texts().contains(Strings.get("REMOVE")));
		// Tapping the name closes the card.
		game.tap(player.jsGet_name());
		waitForChoice();
	}

	@Test
	public void aCompanionRemovedFromItsCardLeavesTheParty() {
		hireMercenary();
		// The player plus the hired mercenary.
		assertEquals(2, sim().party.size);
		final PlayerCharacter mercenary = sim().party.get(1);

		tap(portrait(1));
		game.waitFor(() -> game.texts().contains(Strings.get("REMOVE")));
		// the card grows out of the portrait for half a second
		game.frames(30);
		game.tap(Strings.get("REMOVE"));
		game.waitFor(() -> game.texts().contains(Strings.format("ASK_LEAVE", mercenary.jsGet_name())));
		game.tap(Strings.get("YES"));
		waitForChoice();

		assertEquals(1, sim().party.size);
		assertSame(sim().player, sim().party.get(0));
		// The panel also drops the removed companion's portrait, leaving one.
		assertEquals(1, map().getPartyPanel().getChildren().size);
	}

	@Test
	public void actionButtonsAnswerTheDayChoiceAndLockedOnesStayLockedUntilUnlocked() {
		final Hex castle = sim().curHex.getNeighbor(Direction.N);
		// A LockedOption registered on the castle hex under "shrine". It shows as an action button
		// once the party stands there.
		sim().addCustomAction(castle.getX(), castle.getY(), new LockedOption("Visit the shrine", "shrine"), "shrine");
		travel("N");

		game.tap("Visit the shrine");
		// While the activity's unlocked flag is off, the option answers with the FEATURE_LOCKED
		// question. No leaves the day at 2.
		game.waitFor(() -> game.texts().contains(Strings.get("FEATURE_LOCKED")));
		game.tap(Strings.get("NO"));
		waitForChoice();
		assertEquals(2, sim().day);

		// With the flag set, the same button runs its script.
		game.activity.unlocked = true;
		game.tap("Visit the shrine");
		game.waitFor(() -> game.texts().contains("The monks of the temple bless your journey."));
		game.tap("The monks of the temple bless your journey.");
		waitForChoice();

		// The castle's own audience action is still offered. With 0 gold the king turns the party
		// away.
		game.tap("Audience with the King");
		game.waitFor(() -> game.texts().contains("The king has no time for a penniless wanderer. Come back with 150 gold."));
	}

	@Test
	public void aHaulShowsItsGoldAndItemsInPopupsAndTheStatusFollows() {
		travel("S");
		travel("SE");
		// the ruins lie in a forest, where the day ends with the hunting question
		game.tap("N");
		// The forest day ends with the rations question, and answering it brings back the day's
		// choice.
		eatRations();
		waitForChoice();
		game.tap(Strings.get("ACTION_SEARCH_RUINS"));
		game.waitFor(() -> game.texts().contains("You search the crumbling ruins."));
		game.tap("You search the crumbling ruins.");
		final List<String> shown = new ArrayList<>();
		// Each treasure popup shows TREASURE followed by its title. The loop records each title,
		// dismisses the popup and waits for it to go. It stops when the rations question shows
		// instead.
		while (true) {
			game.waitFor(() -> game.texts().contains(Strings.get("TREASURE")) || game.texts().contains("Eat rations"));
			if (!game.texts().contains(Strings.get("TREASURE"))) {
				break;
			}
			final List<String> texts = game.texts();
			// The title is the text right after TREASURE in the screen's text order.
			final String title = texts.get(texts.indexOf(Strings.get("TREASURE")) + 1);
			shown.add(title);
			game.tap(title);
			game.waitFor(() -> !game.texts().contains(title));
		}
		eatRations();
		waitForChoice();
		// One popup must be the gold total in GOLD_MANY form. remove drops it, so the titles left
		// are items that must all be in the inventory.
		assertTrue(shown.toString(), shown.remove(Strings.format("GOLD_MANY", sim().getGold())));
		final List<String> items = new ArrayList<>();
		for (Item item : sim().inventory.getItems()) {
			items.add(item.jsGet_name());
		}
		assertTrue(items.containsAll(shown));
		// Four day-ends (S, SE, N and the search) bring the game to day 5 and the rations from 10
		// to 6.
		assertTrue(game.texts().contains(Strings.get("DAYS") + " 5   " + Strings.get("GOLD") + " " + sim().getGold() + "   " + Strings.get("RATIONS") + " 6"));
	}

	@Test
	public void stampsAndTitlesAddedByAnEventSurviveASaveAndAResume() throws Exception {
		travel("S");
		travel("SW");
		game.tap(Strings.get("ACTION_TAVERN"));
		game.waitFor(() -> game.texts().contains("Listen for rumours"));
		game.tap("Listen for rumours");
		waitForChoice();
		// The tavern rumour marks the ruins with the label "Old Ruins" and a "camp" actor.
		assertTrue(game.texts().contains("Old Ruins"));
		final Actor camp = game.screen().stage.getRoot().findActor("camp");
		// The camp actor's pixel position must map to the hex tagged RUINS.
		final NullSafePair hex = ((MapRenderer)camp.getParent()).pixelToHex(camp.getX(), camp.getY());
		final Hex ruins = sim().map.findAnyHexWithTag("RUINS");
		assertEquals(ruins.getX(), hex.first);
		assertEquals(ruins.getY(), hex.second);
		// a script's smoke resolves once it has blown over
		final Promise smoke = map().getParticles().addParticle("smoke", ruins.getX(), ruins.getY());
		// The wait ends once the particle's Promise is resolved.
		game.waitFor(() -> smoke.resolved);

		// saveGame writes the game. Going back to the menu and answering Yes after Play resumes
		// it.
		RoadOfKings.instance.saveGame();
		game.toMainMenu("tipsenabled=false");
		game.tap(Strings.get("PLAY"));
		game.waitFor(() -> game.texts().contains(Strings.get("YES")));
		game.tap(Strings.get("YES"));
		waitForChoice();

		assertTrue(game.texts().contains("Old Ruins"));
		final Actor loaded = game.screen().stage.getRoot().findActor("camp");
		// The reloaded camp must sit at exactly the same position, with a tolerance of 0.
		assertEquals(camp.getX(), loaded.getX(), 0);
		assertEquals(camp.getY(), loaded.getY(), 0);
	}
}
