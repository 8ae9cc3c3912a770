/*
 * Plays a new game through Play to check the end of the day: hunting yields, eating, starving,
 * companions abandoning the party, and buying food in town. It also checks that combat loot
 * reaches the map and the inventory, and tests ItemBundle generation and inventory capacity.
 * pin(true) and pin(false) fix the rolls at their highest and lowest. The expected quantities are
 * worked from the ten rations a new game carries. The companion helper adds a party member
 * straight to the Sim so that its eating and leaving can be checked.
 */
package com.pridevex.roadofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.ItemBundle;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.ui.screens.combat.CombatScreen;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 (end of day) and 11 (loot), with the hunting, eating, loot bundle and capacity rules. */
@RunWith(RobolectricTestRunner.class)
public class EndOfDayAndLootTest {
	private Play play;

	@Before
	public void setUp() throws Exception {
		play = new Play().newGame();
	}

	@After
	public void tearDown() throws Exception {
		play.stop();
	}

	private PlayerCharacter companion(boolean hunter) {
		// Built through the Sim's script constructor. Its endurance starts at 14, as the starving
		// check shows, and leaving when starving is always set.
		final PlayerCharacter pc = (PlayerCharacter)play.sim.newObject("PlayerCharacter", "Mercenary", 6, 14, 1, 4, "0");
		pc.jsSet_isHunter(hunter);
		pc.jsSet_leaveWhenStarving(true);
		// Added to the Sim's party so that the end-of-day meal and the starving rules count it.
		play.sim.addPartyMember(pc);
		return pc;
	}

	@Test
	public void huntingFeedsThePartyAndStarvingHurtsAndDrivesCompanionsAway() {
		// Countryside: the day ends with the choice to hunt; full endurance and the highest roll bring 1 + 3 food.
		play.pin(true);
		// In the countryside, resting ends on the hunting choice.
		play.tap(Strings.get("ACTION_REST"), Strings.get("GO_HUNTING"));
		play.tap(Strings.get("GO_HUNTING"), "Days 2");
		// Ten starting rations plus the hunt's 1 + 3, less the one the player eats.
		assertEquals(10 + 4 - 1, play.quantity(Strings.get("RATIONS")));
		// No food left: everybody starves, and a companion who leaves when starving rolls 6 against luck 4.
		final PlayerCharacter mercenary = companion(false);
		// Removes every ration so that the next end of day finds no food.
		play.sim.consumeFood(play.quantity(Strings.get("RATIONS")));
		play.tap(Strings.get("ACTION_REST"), Strings.get("EAT_RATIONS"));
		play.tap(Strings.get("EAT_RATIONS"), "Mercenary" + Strings.get("ABANDON"));
		// Starving costs the player 4 endurance and the mercenary 2.
		assertEquals(20 - 4, play.sim.player.jsGet_curEndurance());
		assertEquals(14 - 2, mercenary.jsGet_curEndurance());
		play.tap("Mercenary" + Strings.get("ABANDON"), "Days 3");
		// The mercenary has left, so only the player remains.
		assertEquals(1, play.sim.party.size);
	}

	@Test
	public void huntYieldFollowsTheRollAndHuntersAndTownsSellFood() {
		// The lowest roll still succeeds, yields the minimum and brings the success event's pelt.
		play.pin(false);
		play.tap(Strings.get("ACTION_REST"), Strings.get("GO_HUNTING"));
		play.tap(Strings.get("GO_HUNTING"), "fine pelt");
		play.free();
		play.tap("The hunt also brings you a fine pelt.", "Wolf Pelt");
		play.tap("Wolf Pelt", "Days 2");
		// Ten plus the minimum yield of 1, less one eaten; the pelt came from the success event.
		assertEquals(10 + 1 - 1, play.quantity(Strings.get("RATIONS")));
		assertEquals(1, play.quantity("Wolf Pelt"));
		// A hunter companion adds one food; both eat.
		companion(true);
		play.pin(true);
		play.tap(Strings.get("ACTION_REST"), Strings.get("GO_HUNTING"));
		play.tap(Strings.get("GO_HUNTING"), "Days 3");
		play.free();
		// The hunt's 1 + 3 plus 1 from the hunter companion makes 15, less one ration each for two
		// eaters, which leaves 13.
		assertEquals(10 + 5 - 2, play.quantity(Strings.get("RATIONS")));
		// In town the party may buy its meal.
		play.sim.addGold(10);
		// This move ends day 3 and both members eat from the rations: 13 − 2 = 11.
		play.tap("S", "Days 4");
		play.tap("SW", Strings.format("BUY_FOOD", 2));
		// Buying the meal costs 1 per member, 2 in all, and leaves the rations at 11.
		play.tap(Strings.format("BUY_FOOD", 2), "Days 5");
		assertEquals(8, play.sim.getGold());
		assertEquals(13 - 2, play.quantity(Strings.get("RATIONS")));
	}

	@Test
	public void combatLootShowsTheTreasureAndFillsTheInventory() {
		// Places the wolves event on (2,3), the hex south of the start, so the first move south
		// meets it.
		play.sim.addPlacedEvent(2, 3, "data/scripts/wolves.js", 100, true);
		play.tap("S", "A hungry wolf attacks!");
		// The fight starts on the combat screen, and its FLEE button shows that the screen is up.
		play.tap("A hungry wolf attacks!", Strings.get("FLEE"));
		play.pin(false);
		// Taps ATTACK whenever it is shown, for at most 30 rounds of 25 frames, until the fight
		// leaves the combat screen.
		for (int i = 0; i < 30 && play.game.screen() instanceof CombatScreen; i++) {
			if (play.game.texts().contains(Strings.get("ATTACK"))) {
				play.game.tap(Strings.get("ATTACK"));
			}
			play.game.frames(25);
		}
		play.waitText(Strings.get("TREASURE"));
		// The treasure is shown back on the map; tapping the pelt takes it and ends the day.
		assertTrue(play.game.screen() instanceof MapScreen);
		play.tap("Wolf Pelt", "Days 2");
		assertEquals(1, play.quantity("Wolf Pelt"));
	}

	@Test
	public void bundlesMergeDropOwnedUniquesAndTheInventoryCarriesByWeight() {
		play.pin(false);
		// With rolls pinned low, two bandit shares count 20 and one ruins share counts 40.
		final ItemBundle two = ItemBundle.generate("bandit", 2);
		assertEquals(20, two.count);
		final ItemBundle ruins = ItemBundle.generate("ruins", 1);
		assertEquals(40, ruins.count);
		assertEquals("Old Crown", ruins.items.get(0).jsGet_name());
		play.sim.inventory.addItem(ruins.items.get(0));
		// Once the Old Crown is owned, the ruins bundle drops it and comes out empty.
		assertEquals(0, ItemBundle.generate("ruins", 1).items.size);
		// A type without a treasure table gives an empty bundle.
		assertEquals(0, ItemBundle.generate("nothing", 1).items.size);
		play.free();
		// Ten rations of weight 1 and the crown fill 11 of 20.
		assertEquals(9, play.sim.inventory.quantityCanCarry(1, 15));
		assertEquals(4, play.sim.inventory.quantityCanCarry(2, 15));
		assertEquals(15, play.sim.inventory.quantityCanCarry(0, 15));
		// Items of one name stack.
		final Item rations = (Item)play.sim.newObject("Item", Strings.get("RATIONS"), Item.Archetype.FOOD);
		rations.jsSet_quantity(3);
		play.sim.inventory.addItem(rations);
		// Three more rations join the existing 10 in one stack, so there are still only two
		// entries: the rations and the crown.
		assertEquals(13, play.quantity(Strings.get("RATIONS")));
		assertEquals(2, play.sim.inventory.getItems().size);
	}
}
