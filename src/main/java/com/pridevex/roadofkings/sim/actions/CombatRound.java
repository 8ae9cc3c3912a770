/*
 * Runs a whole combat encounter as one sim step. It starts combat in the sim, then repeats
 * sim.combat.advanceTurn, with this object as the callback, until a turn resolves true. Resolution
 * collects loot from downed enemies, removes dead party members, and then flees, pushes a
 * LootAction or pops itself. On exit, an optional OutcomeProvider turns the stored over, fled and
 * interrupted flags into a follow-up promise.
 */
package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.sim.OutcomeProvider;
import com.pridevex.roadofkings.sim.PartyIterator;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

public class CombatRound extends SimStep implements Callback {

	private boolean combatWon = false;
	private boolean combatOver = false;
	private boolean combatFled = false;
	private boolean combatInterrupted = false;
	private Combatant[] allies = null;
	private Combatant[] enemies = null;
	private OutcomeProvider outcomeCheck = null;
	private boolean playerFirst = false;
	private boolean pursuit = false;
	private boolean retreatAllowed;

	public CombatRound(Sim sim, Combatant[] allies, Combatant[] enemies, boolean playerFirst, boolean pursuit, boolean retreatAllowed, OutcomeProvider check) {
		super(sim);
		this.allies = allies;
		this.enemies = enemies;
		this.playerFirst = playerFirst;
		this.pursuit = pursuit;
		this.retreatAllowed = retreatAllowed;
		this.outcomeCheck = check;
	}

	@Override
	public String toString() {
		return "CombatRound";
	}

	@Override
	public void run() {
		sim.startCombat(allies, enemies, playerFirst, pursuit, retreatAllowed);
		RoadOfKings.instance.showTip("BeginCombat", (Actor) null);
		startCombat();
	}

	private void startCombat() {
		// Each turn's promise calls back into call, which either requests another turn or resolves
		// the combat.
		sim.combat.advanceTurn().then(this);
	}

	@Override
	public Object call(Object complete, Object... args) {
		// advanceTurn must resolve with a Boolean: true ends the turn loop, and false queues
		// another turn.
		combatWon = (boolean)complete;
		if (combatWon) {
			resolveCombat();
		} else {
			startCombat();
		}
		return complete;
	}

	private void resolveCombat() {
		combatOver = sim.combat.isOver();
		combatFled = sim.combat.fled;
		combatInterrupted = sim.combat.routed;
		Array<String> loots = new Array<String>();
		// don't collect loot if players fled or are all dead
		if (!combatFled && !sim.isPartyDead()) {
			for (Combatant combatant: sim.combat.enemies) {
				if (!combatant.isUnconscious() && !combatant.isDead()) {
					continue;
				}
				loots.add(combatant.jsGet_wealth());
			}
		}
		RoadOfKings.instance.endTurn();

		// Dead members are removed after endTurn, so the flee and loot steps see only living
		// members.
		PartyIterator iter = new PartyIterator(sim.party);
		while (iter.hasNext()) {
			PlayerCharacter pc = iter.nextMember();
			if (pc.isDead()) {
				iter.remove();
			}
		}
		
		if (combatFled) {
			sim.flee().then(new PopStatePassThroughCallback(this));
		} else if (loots.size > 0) {
			sim.pushState(new LootAction(sim, loots.toArray(String.class)));
		} else {
			sim.popState();
		}
	}

	@Override
	public Promise onExit() {
		// Without an OutcomeProvider, no promise is returned.
		return (outcomeCheck != null) ? outcomeCheck.createOutcome(combatOver, combatFled, combatInterrupted) : null;
	}
}
