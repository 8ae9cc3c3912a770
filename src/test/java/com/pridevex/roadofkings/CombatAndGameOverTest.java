/*
 * Plays combat and endgame scenes through the Play helper, starting a new game for each test.
 * Events are placed at (2,3) and reached by going south. Dice are pinned to their lowest or
 * highest roll with pin and released with free, and cheats force outcomes such as fleeing, routing
 * or getting lost. Each test then checks the sim's state, the screen shown and the high scores
 * recorded.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.HighScore;
import com.pridevex.roadofkings.sim.HighScores;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.ui.screens.combat.CombatScreen;
import com.pridevex.roadofkings.ui.screens.combat.MagnetScrollPane;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 (combat) and 12 (game over), with flee and rout, getting lost and river crossing, and the
 * game-over conditions. */
@RunWith(RobolectricTestRunner.class)
public class CombatAndGameOverTest {
	private Play play;

	@Before
	public void setUp() throws Exception {
		play = new Play();
	}

	@After
	public void tearDown() throws Exception {
		play.stop();
	}

	/** Places the event at (2,3) and walks there from the start. */
	private void meet(String script, String opening) {
		play.sim.addPlacedEvent(2, 3, "data/scripts/" + script + ".js", 100, true);
		// Walks south, then waits for the opening text of the placed event.
		play.tap("S", opening);
	}

	private HighScore onlyScore(Sim.Difficulty difficulty) {
		// Exactly one score must exist for the difficulty. A fresh HighScores is read each time.
		assertEquals(1, new HighScores().getScores(difficulty).size());
		return (HighScore)new HighScores().getScores(difficulty).iterator().next();
	}

	@Test
	public void combatTakesTurnsUntilTheFoesFallAndTheDeadLeaveTheParty() throws Exception {
		play.newGame();
		final PlayerCharacter fallen = (PlayerCharacter)play.sim.newObject("PlayerCharacter", "Squire", 5, 12, 1, 3, "0");
		play.sim.addPartyMember(fallen);
		// A second member, already at zero endurance before the fight, checks that the dead are
		// removed afterwards.
		fallen.jsSet_curEndurance(0);
		meet("bandits", "Fight");
		play.tap("Fight", "Shield Bash");
		assertTrue(play.game.screen() instanceof CombatScreen);
		// Kept before the fight ends, because the combat object is gone once it does.
		final Combatant first = play.sim.combat.enemies.get(0);
		// The bandits let the party act first; the ability hits the target centred in the tray.
		// Pinned dice: every blow lands, so the foes' turns show on the player.
		play.pin(false);
		play.game.frames(30);
		play.game.tap("Shield Bash");
		// Shield Bash takes 2 from this bandit's 12 endurance.
		play.game.waitFor(() -> first.jsGet_curEndurance() == 12 - 2);
		// Each Attack (the damage cheat makes it deadly) fells the foe centred in the target tray.
		play.sim.player.superDamageCheat = true;
		// At most ten rounds. Each round attacks only when the Attack button is offered, then
		// waits 25 frames.
		for (int i = 0; i < 10 && play.game.screen() instanceof CombatScreen; i++) {
			if (play.game.texts().contains(Strings.get("ATTACK"))) {
				play.game.frames(30);
				play.game.tap(Strings.get("ATTACK"));
			}
			play.game.frames(25);
		}
		play.free();
		assertTrue(first.isDead() && play.sim.combat == null);
		play.waitText(Strings.get("TREASURE"));
		assertTrue(play.game.screen() instanceof MapScreen);
		assertNull(play.sim.combat);
		// The player has taken blows, and only the player is left once the fallen member leaves.
		assertTrue(play.sim.player.jsGet_curEndurance() < 20);
		assertFalse(play.sim.party.contains(fallen, true));
		assertEquals(1, play.sim.party.size);
	}

	@Test
	public void theTargetTrayHoldsMagnetsOnlyForTheLivingFoes() throws Exception {
		play.newGame();
		meet("bandits", "Fight");
		play.tap("Fight", Strings.get("ATTACK"));
		play.pin(false);
		// The damage cheat fells one of the two bandits; the tray is rebuilt for the next turn.
		play.sim.player.superDamageCheat = true;
		play.game.frames(30);
		// This is the tray before the killing blow. A different instance afterwards means the tray
		// was rebuilt.
		final MagnetScrollPane felling = play.game.screen().stage.getRoot().findActor("TargetTray");
		play.game.tap(Strings.get("ATTACK"));
		play.game.waitFor(() -> play.game.screen().stage.getRoot().findActor("TargetTray") != felling);
		play.free();
		assertTrue(play.sim.combat.enemies.get(0).isDead() || play.sim.combat.enemies.get(1).isDead());
		final MagnetScrollPane tray = play.game.screen().stage.getRoot().findActor("TargetTray");
		// magnets is private, so it is read by reflection. One magnet means only the surviving
		// bandit can be targeted.
		final Field magnets = MagnetScrollPane.class.getDeclaredField("magnets");
		magnets.setAccessible(true);
		assertEquals(1, ((Array)magnets.get(tray)).size);
		play.game.frames(5);
		// A tray given no magnets after one was chosen keeps acting.
		tray.setMagnets(new Array());
		tray.act(0);
	}

	@Test
	public void fleeingGetsEasierAfterAFailureAndLeadsAwayFromTheRiver() throws Exception {
		play.newGame();
		meet("wolves", "A hungry wolf attacks!");
		play.tap("A hungry wolf attacks!", Strings.get("FLEE"));
		// neverflee forces the first attempt to fail, so the bonus of 10 is offered. alwaysflee
		// then makes the next attempt succeed.
		play.cheat("neverflee");
		play.tap(Strings.get("FLEE"), Strings.get("FLEE_FAIL"));
		play.tap(Strings.get("FLEE_FAIL"), Strings.format("FLEE_BONUS", 10));
		play.noCheat("neverflee");
		play.cheat("alwaysflee");
		play.tap(Strings.format("FLEE_BONUS", 10), Strings.get("FLEE_SUCCESS"));
		// Captured before fleeing, so the hex the party ends on can be compared with it.
		final Hex from = play.sim.map.getHex(2, 3);
		play.game.frames(30);
		play.game.tap(Strings.get("FLEE_SUCCESS"));
		play.game.waitFor(() -> play.game.screen() instanceof MapScreen && play.sim.curHex != from);
		// Away to a land neighbour not across the river (north-east of (2,3)).
		assertTrue(play.sim.curHex != from && play.sim.curHex != from.getNeighbor(Direction.NE));
	}

	@Test
	public void routedFoesLeaveTheirFallenToLoot() throws Exception {
		play.newGame();
		meet("bandits", "Fight");
		play.tap("Fight", Strings.get("ATTACK"));
		play.cheat("alwaysrout");
		play.pin(false);
		// Up to 30 rounds of attacks, stopping once the rout question appears.
		for (int i = 0; i < 30 && !play.game.texts().contains(Strings.get("ASK_ROUT")); i++) {
			if (play.game.texts().contains(Strings.get("ATTACK"))) {
				play.game.tap(Strings.get("ATTACK"));
			}
			play.game.frames(25);
		}
		play.free();
		play.tap(Strings.get("YES"), Strings.get("ROUT_SUCCESS"));
		play.tap(Strings.get("ROUT_SUCCESS"), Strings.get("TREASURE"));
		assertTrue(play.game.screen() instanceof MapScreen);
	}

	@Test
	public void theLostStayAndRiversMustBeFound() throws Exception {
		play.newGame();
		play.noCheat("neverlost");
		play.cheat("alwayslost");
		play.tap("NE", Strings.format("LOST", "countryside"));
		play.tap(Strings.format("LOST", "countryside"), Strings.get("EAT_RATIONS"));
		// Being lost keeps the party on the start hex (2,2) and sets a lost bonus of 10.
		assertEquals(play.sim.map.getHex(2, 2), play.sim.curHex);
		assertEquals(10, play.sim.lostBonus);
		play.tap(Strings.get("EAT_RATIONS"), "Days 2");
		// A road needs no finding.
		play.tap("S", "Days 3");
		play.noCheat("alwayslost");
		assertEquals(play.sim.map.getHex(2, 3), play.sim.curHex);
		// Farmland is never lost in, but the river north-east is missed on the lowest roll and found on the highest.
		play.pin(false);
		play.tap("NE", "You were unable to find a river crossing.");
		play.free();
		play.tap("You were unable to find a river crossing.", "Days 4");
		assertEquals(play.sim.map.getHex(2, 3), play.sim.curHex);
		play.pin(true);
		// A found crossing moves the party to (3,2), where hunting is offered.
		play.tap("NE", Strings.get("GO_HUNTING"));
		play.free();
		assertEquals(play.sim.map.getHex(3, 2), play.sim.curHex);
	}

	@Test
	public void runningOutOfDaysEndsTheGameAndRecordsTheScore() throws Exception {
		play.newGame("Classic");
		// At day 40, this rest is the last. After eating, the time-out ends the game with 0 gold
		// over 40 days.
		play.sim.day = 40;
		play.tap(Strings.get("ACTION_REST"), Strings.get("EAT_RATIONS"));
		play.tap(Strings.get("EAT_RATIONS"), Strings.get("OUT_OF_TIME_DESCRIPTION"));
		play.waitText(Strings.format("GOLD_ACCUMULATED", 0, 40));
		play.tap(Strings.get("OK"), Strings.get("SCORES"));
		final HighScore score = onlyScore(Sim.Difficulty.CLASSIC);
		// The recorded score is a loss with 40 days and the out-of-time fate.
		assertFalse(score.won);
		assertEquals(40, score.days);
		assertEquals(Strings.get("OUT_OF_TIME_FATE"), score.fate);
	}

	@Test
	public void theKingsCustomActionWins() throws Exception {
		play.newGame();
		// Gold is added so the king can be paid.
		play.sim.addGold(150);
		play.tap("N", Strings.get("EAT_RATIONS"));
		play.tap(Strings.get("EAT_RATIONS"), "Audience with the King");
		play.tap("Audience with the King", "Pay him?");
		play.tap(Strings.get("YES"), "You are crowned!");
		// After OK, the game returns to the title, and the crowning is recorded as a win.
		play.tap(Strings.get("OK"), "Road of Kings");
		final HighScore win = onlyScore(Sim.Difficulty.STANDARD);
		assertTrue(win.won);
		assertEquals(Strings.get("CROWNED_KING"), win.fate);
	}

	@Test
	public void anUnconsciousPartyEndsTheGame() throws Exception {
		play.newGame();
		// With endurance set to 9, the rest is expected to end in a death and exactly one recorded
		// score.
		play.sim.player.jsSet_curEndurance(9);
		play.tap(Strings.get("ACTION_REST"), "has died.");
		assertEquals(1, new HighScores().getScores(Sim.Difficulty.STANDARD).size());
	}
}
