/*
 * Plays a new game through the Play helper to check the port town's day actions (using an item,
 * selling trophies, returning home, resting at each lodging price, tavern hires and rumours,
 * dismissing a companion). It also checks a location event offered as an action, the missed-event
 * bonus, a script setting a combatant's stats, and the Sim's event selection. Every test starts
 * from a fresh game in setUp and stops it in tearDown, so no state carries from one test to the
 * next. Most steps name the text to tap and the text expected next, which fixes the order in which
 * the game must present its choices.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.TerrainType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Jobs 7 (day actions) and 8 (random events), with the rest and event-selection rules. */
@RunWith(RobolectricTestRunner.class)
public class DayAndEventTest {
	private Play play;

	@Before
	public void setUp() throws Exception {
		play = new Play().newGame();
	}

	@After
	public void tearDown() throws Exception {
		play.stop();
	}

	/** From the start hex (2,2) south and south-west to the port town (1,3), ending each day. */
	private void toTown(boolean fedInTown) {
		// Each move ends the day, so the move is confirmed by the next day counter appearing.
		play.tap("S", "Days 2");
		// The flag must match what the caller set up. With true, the arrival in town stops on the
		// eat-rations prompt, which must be tapped before day 3 shows. With false, the move itself
		// reaches day 3. A wrong flag waits for a text that never comes.
		if (fedInTown) {
			play.tap("SW", Strings.get("EAT_RATIONS"));
			play.tap(Strings.get("EAT_RATIONS"), "Days 3");
		} else {
			play.tap("SW", "Days 3");
		}
		// Two moves from (2,2), south and then south-west, must land on (1,3), where the callers
		// expect the town's actions to be offered.
		assertEquals(1, play.sim.curHex.getX());
		assertEquals(3, play.sim.curHex.getY());
	}

	@Test
	public void useItemSellTrophiesAndReturnHomeWinAtThePort() {
		// The sale is checked against this: 100 plus 8 for the pelt gives 108.
		play.sim.addGold(100);
		play.give("ruins", true);
		play.give("pelt", false);
		// Lowered so the herbs' healing shows: 12 + 6 = 18.
		play.sim.player.jsSet_curEndurance(12);
		toTown(true);
		play.waitText(Strings.get("ACTION_RETURN_HOME"));
		play.tap(Strings.get("ACTION_USE_ITEM"), "Healing Herbs");
		play.tap("Healing Herbs", "You chew the herbs");
		assertEquals(18, play.sim.player.jsGet_curEndurance());
		assertEquals(0, play.quantity("Healing Herbs"));
		play.tap("You chew the herbs and feel your wounds close.", Strings.get("ACTION_SELL_TROPHIES"));
		play.tap(Strings.get("ACTION_SELL_TROPHIES"), "You sold the Wolf Pelt for 8 gold.");
		assertEquals(108, play.sim.getGold());
		assertEquals(0, play.quantity("Wolf Pelt"));
		play.tap("You sold the Wolf Pelt for 8 gold.", Strings.get("ACTION_RETURN_HOME"));
		// Using an item and selling do not end the day, which is still 3.
		assertEquals(3, play.sim.day);
		// Returning home from the port ends the game with the win text.
		play.tap(Strings.get("ACTION_RETURN_HOME"), Strings.get("WIN"));
	}

	@Test
	public void restPaysTheInnSleepsInTheGuttersOrIsFreeAndHeals() {
		// Ten gold pays for the inn once: 10 − 1 leaves 9.
		play.sim.addGold(10);
		toTown(true);
		play.sim.player.jsSet_curEndurance(12);
		play.tap(Strings.get("ACTION_REST"), Strings.get("TOWN_SLEEP_TEXT"));
		// The inn costs 1 and heals 3: gold goes from 10 to 9, and endurance from 12 to 15.
		play.tap(Strings.format("TOWN_SLEEP_INN", 1), Strings.get("EAT_RATIONS"));
		assertEquals(9, play.sim.getGold());
		assertEquals(15, play.sim.player.jsGet_curEndurance());
		play.tap(Strings.get("EAT_RATIONS"), "Days 4");
		play.tap(Strings.get("ACTION_REST"), Strings.get("TOWN_SLEEP_GUTTERS"));
		// The gutters cost nothing and heal the same 3: gold stays at 9, and endurance goes from
		// 15 to 18.
		play.tap(Strings.get("TOWN_SLEEP_GUTTERS"), Strings.get("EAT_RATIONS"));
		assertEquals(9, play.sim.getGold());
		assertEquals(18, play.sim.player.jsGet_curEndurance());
		play.tap(Strings.get("EAT_RATIONS"), "Days 5");
		// Free lodging (the temple's rest cost set by init.js) also feeds the party for free.
		play.sim.curHex.setRestCost(0);
		// Taken before the free rest so the test can show that the feast leaves the rations
		// untouched.
		final int rations = play.quantity("Rations");
		play.tap(Strings.get("ACTION_REST"), Strings.get("TOWN_SLEEP_FREE"));
		play.tap(Strings.get("TOWN_SLEEP_FREE"), Strings.get("END_OF_DAY_FEAST"));
		// From 18 the free rest ends at 20, the full endurance that EndOfDayAndLootTest also
		// starts from.
		assertEquals(20, play.sim.player.jsGet_curEndurance());
		play.tap(Strings.get("END_OF_DAY_FEAST"), "Days 6");
		assertEquals(rations, play.quantity("Rations"));
		// Too little gold for the inn: no lodging is offered and the day just ends.
		play.sim.curHex.setRestCost(10);
		// With 9 gold against a cost of 10, resting goes straight to day 7, with no lodging choice
		// and no charge.
		play.tap(Strings.get("ACTION_REST"), "Days 7");
		assertEquals(9, play.sim.getGold());
	}

	@Test
	public void tavernEventsJoinAMemberAndPlaceATitleAndTheMemberLeaves() {
		toTown(false);
		play.tap(Strings.get("ACTION_TAVERN"), "Hire a mercenary");
		play.tap("Hire a mercenary", "A mercenary joins your party.");
		// The hire makes a party of two: the player at index 0 and the mercenary at index 1.
		assertEquals(2, play.sim.party.size);
		final PlayerCharacter mercenary = play.sim.party.get(1);
		// The hired member hunts and leaves when starving, the same flags that companion() sets in
		// EndOfDayAndLootTest.
		assertTrue(mercenary.jsGet_isHunter() && mercenary.jsGet_leaveWhenStarving());
		play.tap("A mercenary joins your party.", "Days 4");
		play.tap(Strings.get("ACTION_TAVERN"), "Listen for rumours");
		play.tap("Listen for rumours", "Old Ruins");
		// Listening for rumours ends the day, so day 5 follows the Old Ruins text.
		play.waitText("Days 5");
		// The character popup's Remove answers the day's choice with REMOVE_<id>.
		RoadOfKings.instance.getMapScreen().handleCommand("REMOVE_" + mercenary.getId());
		// The removal asks for confirmation; YES brings back the town's actions with the party
		// down to one.
		play.tap(Strings.get("YES"), Strings.get("ACTION_TAVERN"));
		assertEquals(1, play.sim.party.size);
		// Array.contains with true compares by identity, so this checks that this exact member
		// left.
		assertFalse(play.sim.party.contains(mercenary, true));
	}

	private static Set<String> tags(String... tags) {
		return new HashSet<String>(Arrays.asList(tags));
	}

	@Test
	public void aLocationEventIsOfferedAsAnActionAtItsHex() {
		// From (2,2), south and then south-east reaches the oasis hex, whose event is offered as a
		// day action and runs its text when tapped.
		play.tap("S", "Days 2");
		play.tap("SE", "Drink at the Oasis");
		play.tap("Drink at the Oasis", "The cool water of the oasis refreshes you.");
	}

	@Test
	public void missedEventChecksRaiseTheOddsOfTheNext() {
		// Twenty misses in a row: even the highest roll now brings an event, and the bonus starts over.
		play.noCheat("noevents");
		play.sim.eventBonus = 100;
		// Pins the roll at its highest, the roll the bonus must overcome.
		play.pin(true);
		// The driver taps directly because no text marks the outcome; the wait is on the Sim's
		// eventOccurred flag instead.
		play.game.tap("S");
		play.game.waitFor(() -> play.sim.eventOccurred);
		// An event that happened resets the bonus to zero.
		assertEquals(0, play.sim.eventBonus);
	}

	@Test
	public void scriptsSetACombatantsStats() {
		// The Context from createContext is exited in the finally block even when evaluation
		// throws, so the test thread keeps no Rhino context afterwards.
		final Context cx = play.sim.createContext();
		try {
			// The scope's parent is the Sim, so the script sees the Sim's names as well as hero.
			final Scriptable scope = cx.newObject(play.sim);
			scope.put("hero", scope, play.sim.player);
			cx.evaluateString(scope, "hero.minDamage = 3;", "stats", 1, null);
		} finally {
			Context.exit();
		}
		// The script's assignment to minDamage reached Java through jsSet_minDamage and reads back
		// through jsGet_minDamage.
		assertEquals(3, play.sim.player.jsGet_minDamage());
	}

	@Test
	public void eventsAreChosenByTagsThresholdsAndWeights() {
		// Any shared tag matches; a zero weight is never picked.
		play.sim.setEventWeight("traveller", 0);
		for (int i = 0; i < 20; i++) {
			assertEquals("data/scripts/bandits.js", play.sim.selectEventForTags(tags("FOREST")));
		}
		// resetEvent restores the traveller's weight before the mirror check with bandits at zero.
		play.sim.resetEvent("traveller");
		play.sim.setEventWeight("bandits", 0);
		for (int i = 0; i < 20; i++) {
			assertEquals("data/scripts/traveller.js", play.sim.selectEventForTags(tags("FOREST")));
		}
		play.sim.resetEvent("bandits");
		boolean bandits = false, traveller = false;
		// With both weights restored, 60 draws must show each event at least once.
		for (int i = 0; i < 60; i++) {
			final String event = play.sim.selectEventForTags(tags("FOREST"));
			bandits |= event.equals("data/scripts/bandits.js");
			traveller |= event.equals("data/scripts/traveller.js");
		}
		assertTrue(bandits && traveller);
		// No event is tagged SEA, so the result is null.
		assertNull(play.sim.selectEventForTags(tags("SEA")));
		// Required tags must all be the event's; ruins events wait for a search count at their threshold.
		final Array<Set<String>> road = new Array<Set<String>>();
		road.add(tags("ROAD"));
		// selectEvent takes an Array of tag sets; the set holding ROAD alone yields road.js.
		assertEquals("data/scripts/road.js", play.sim.selectEvent(road));
		final Array<Set<String>> ruins = new Array<Set<String>>();
		ruins.add(tags("RUINS"));
		assertEquals("data/scripts/ruins.js", play.sim.selectEventWithMax(ruins, 1));
		// With a maximum of 0 the ruins event's threshold is not reached and nothing is chosen; a
		// maximum of 1 reaches it.
		assertNull(play.sim.selectEventWithMax(ruins, 0));
		// Requiring FOREST as well excludes the ruins event, because it lacks that tag.
		ruins.set(0, tags("RUINS", "FOREST"));
		assertNull(play.sim.selectEventWithMax(ruins, 1));
		// Hunting events by terrain and outcome.
		assertEquals("data/scripts/hunt_success.js", play.sim.selectEventForTerrain(TerrainType.FOREST, true));
		assertEquals("data/scripts/hunt_failure.js", play.sim.selectEventForTerrain(TerrainType.FOREST, false));
		assertNull(play.sim.selectEventForTerrain(TerrainType.FARMLAND, true));
	}
}
