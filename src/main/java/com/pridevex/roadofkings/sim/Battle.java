/*
 * Runs one turn-based fight between two sides as a chain of promises, so each step waits for the
 * UI before the next one starts. advanceTurn starts a turn in which one side acts and then the
 * other, in the order set by alliesActFirst. Within a side, pendingTargets walks that side's
 * fighters one at a time: enemies go through runNextAction and allies through promptPlayerAction,
 * and each is re-entered from a callback once the previous action's promise settles. A side's turn
 * promise resolves when its iterator runs out or the battle ends. Flee, rout and scripted results
 * feed back through shared flags that isBattleOver and the callbacks read.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.script.ScriptedCombat;
import com.pridevex.roadofkings.util.Pair;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

import java.util.Iterator;

import org.mozilla.javascript.NativeArray;

public class Battle {
	public boolean routed = false;
	public boolean fled = false;
	public boolean alliesActFirst = false;
	public boolean autoBattle = false;
	public int turnCount = 0;
	public Array<Combatant> allies;
	public Array<Combatant> enemies;

	/**
	 * Added to the flee roll. It only ever grows, by the configured step after each failed
	 * attempt, so it accumulates across every turn of this battle.
	 */
	private int fleeBonus = 0;
	/**
	 * Set by attemptFlee and cleared at the start of each ally turn. Once it is set,
	 * resolveActionResult ends the rest of that ally turn.
	 */
	private boolean fleeAttempted = false;
	/**
	 * Holds the fighters of whichever side is acting. One field serves both sides because only one
	 * side acts at a time, and each side's turn replaces it at its start.
	 */
	private Iterator<Combatant> pendingTargets;

	public Battle(Combatant[] allies, Combatant[] enemies, boolean alliesActFirst, boolean autoBattle) {
		this.allies = new Array<Combatant>(allies);
		this.enemies = new Array<Combatant>(enemies);
		this.alliesActFirst = alliesActFirst;
		this.autoBattle = autoBattle;
		// Abilities are applied only after both arrays exist, so each ability sees both full
		// sides.
		for (Combatant ally : this.allies) {
			ally.applyAbilities(this.allies, this.enemies);
		}
		for (Combatant enemy : this.enemies) {
			enemy.applyAbilities(this.allies, this.enemies);
		}
	}

	/**
	 * Searches allies before enemies and returns the first match, or null when no combatant has
	 * the id.
	 */
	public Combatant findCombatantById(int id) {
		for (Combatant ally : allies) {
			if (ally.getId() == id) {
				return ally;
			}
		}
		for (Combatant enemy : enemies) {
			if (enemy.getId() == id) {
				return enemy;
			}
		}
		return null;
	}

	/**
	 * Resolves at once with true when the battle is already over. Otherwise BattleOverCallback
	 * follows the turn promise and reports isBattleOver. turnCount rises on every call, including
	 * the already-over case.
	 */
	public Promise advanceTurn() {
		Promise promise;
		if (isBattleOver()) {
			promise = Promise.resolvedWith(true);
		} else {
			promise = startTurn();
			promise.then(new BattleOverCallback(this));
		}
		turnCount++;
		return promise;
	}

	public boolean isBattleOver() {
		// Unconscious combatants still count as alive here, so a side with only unconscious
		// members keeps the battle going.
		return fled || routed || RoadOfKings.instance.sim.player.isDead() || !anyAlive(allies) || !anyAlive(enemies);
	}

	/**
	 * Whether the allies lost: the player is dead or no ally is alive. CombatRound hands this to
	 * the outcome as its first, failed, flag.
	 */
	public boolean isOver() {
		return RoadOfKings.instance.sim.player.isDead() || !anyAlive(allies);
	}

	public boolean playerCanAct() {
		// Only the player's state and the flee flag matter; dead allies do not stop the player
		// acting.
		return !fled && !RoadOfKings.instance.sim.player.isDead();
	}

	private Promise startTurn() {
		// The second side's turn is chained on the first, and its callback rechecks isBattleOver,
		// so a fight won or fled in the first half skips the second half.
		RoadOfKings.instance.startCombatTurn();
		Promise promise;
		if (alliesActFirst) {
			promise = startAllyTurn();
			promise.then(new StartEnemyTurnCallback(this));
		} else {
			promise = startEnemyTurn();
			promise.then(new StartAllyTurnCallback(this));
		}
		return promise;
	}

	/**
	 * Unlike anyAlive, this asks isAbleToFight, so living combatants that cannot fight do not
	 * count.
	 */
	private boolean anyCanFight(Array<Combatant> combatants) {
		for (Combatant combatant : combatants) {
			if (combatant.isAbleToFight()) {
				return true;
			}
		}
		return false;
	}

	private boolean anyAlive(Array<Combatant> combatants) {
		for (Combatant combatant : combatants) {
			if (!combatant.isDead()) {
				return true;
			}
		}
		return false;
	}

	private Array<Combatant> fightersIn(Array<Combatant> combatants) {
		// Works on a copy so that removing non-fighters leaves the side's array untouched. The
		// copy is a snapshot, so a combatant knocked out later in the turn keeps its place in the
		// iteration.
		Array<Combatant> fighters = new Array<Combatant>(combatants);
		for (Iterator<Combatant> iter = fighters.iterator(); iter.hasNext();) {
			Combatant combatant = iter.next();
			if (!combatant.isAbleToFight()) {
				iter.remove();
			}
		}
		return fighters;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Enemy turns
	// -----------------------------------------------------------------------------------------------------------------

	final Promise startEnemyTurn() {
		// Every enemy able to fight at this moment gets one action, taken in array order.
		pendingTargets = fightersIn(enemies).iterator();
		Promise promise = new Promise();
		runNextAction(promise);
		return promise;
	}

	private Combatant pickTarget(Array<Combatant> combatants) {
		float sum = 0;
		Array<Pair<Combatant, Float>> weighted = new Array<Pair<Combatant, Float>>();
		for (Combatant combatant : combatants) {
			if (!combatant.isDead() && !combatant.isHidden()) {
				float weight;
				// An unconscious ally weighs 0.1 against 1.0 for a conscious one, so it is picked
				// a tenth as often.
				if (combatant.isUnconscious()) {
					weight = 0.1f;
				} else {
					weight = 1.0f;
				}
				sum += weight;
				weighted.add(new Pair<Combatant, Float>(combatant, weight));
			}
		}
		// Roulette pick. With two conscious allies and one unconscious ally, sum is 2.1. A roll of
		// 2.05 passes the totals 1.0 and 2.0 and stops at 2.1, choosing the unconscious ally.
		if (sum > 0) {
			float random = SeededRandom.nextFloat() * sum;
			float total = 0;
			// Falls back to the last candidate if the weights never exceed the roll
			Combatant chosen = null;
			for (Pair<Combatant, Float> pair : weighted) {
				chosen = pair.first;
				total += pair.second;
				if (total > random) {
					break;
				}
			}
			return chosen;
		}
		// No ally is both living and unhidden.
		return null;
	}

	/**
	 * Handles one enemy, then RoutResultCallback re-enters here once that enemy's result has
	 * settled, so enemies act strictly one after another.
	 */
	void runNextAction(final Promise promise) {
		if (isBattleOver() || !pendingTargets.hasNext()) {
			promise.resolve(null);
			return;
		}

		Object result;
		Combatant actor = pendingTargets.next();
		Combatant target = pickTarget(allies);
		// With no targetable ally, the whole enemy turn ends here, not just this enemy's action.
		if (target == null) {
			promise.resolve(null);
			return;
		}

		actor.jsSet_target(target);
		result = null;
		// Enemy scripts receive their own side first (enemies, allies), the mirror of how ally
		// scripts are called. Only the first runnable ability is tried; if it returns null, the
		// enemy falls back to a plain attack.
		for (ScriptedCombat script : actor.getAbilities()) {
			if (script.canRunFrom(actor, enemies, allies)) {
				result = script.runCombatScript(actor, target, enemies, allies);
				break;
			}
		}
		if (result == null) {
			result = defaultAction(actor);
		}
		Promise next;
		// A promise result is first unwrapped by ResultCallback and then shown through
		// applyResult, while a plain result is shown at once. In both cases the next enemy waits
		// on next.
		if (result instanceof Promise) {
			next = (Promise) result;
			next.then(new ResultCallback(this));
		} else {
			next = applyResult(result, null);
		}
		next.then(new RoutResultCallback(this), promise);
	}

	private BattleState defaultAction(Combatant combatant) {
		BattleState result;
		// Attacks only when the attacker can fight and its target is set and alive; otherwise the
		// result is null.
		if (combatant.isAbleToFight() && combatant.jsGet_target() != null && !combatant.jsGet_target().isDead()) {
			result = combatant.attack();
			if (result != null) {
				// A surprised result clears both targets, while an ended result clears only the
				// target's own target.
				if (result.surprised) {
					combatant.jsGet_target().jsSet_target(null);
					combatant.jsSet_target(null);
				} else if (result.ended) {
					combatant.jsGet_target().jsSet_target(null);
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Ally turns
	// -----------------------------------------------------------------------------------------------------------------

	final Promise startAllyTurn() {
		// The reset here is what lets each ally turn offer a fresh flee attempt.
		fleeAttempted = false;
		pendingTargets = fightersIn(allies).iterator();
		Promise promise = new Promise();
		promptPlayerAction(promise);
		return promise;
	}

	/**
	 * Offers the next ally its choices and waits. ActionCallback carries out the choice, and then
	 * ResponseCallback moves on to the next ally or ends the turn.
	 */
	void promptPlayerAction(Promise promise) {
		if (isBattleOver() || !pendingTargets.hasNext()) {
			promise.resolve(null);
			return;
		}

		Array<String> options = new Array<String>();
		Combatant actor = pendingTargets.next();
		// Only the player gets a flee option, and its label shows the accumulated bonus once there
		// is one.
		if (actor == RoadOfKings.instance.sim.player) {
			String fleeText = Strings.get("FLEE");
			options.add(fleeBonus > 0 ? Strings.format("FLEE_BONUS", fleeBonus) : fleeText);
		}
		// Abilities are keyed by their description text so the chosen label maps back to its
		// script. Two abilities with the same text both appear as options but share one map entry,
		// and the later one wins.
		ObjectMap<String, ScriptedCombat> abilityMap = new ObjectMap<String, ScriptedCombat>();
		for (ScriptedCombat script : actor.getAbilities()) {
			if (script.canRunFrom(actor, allies, enemies)) {
				String text = script.describeCombat(actor, allies, enemies);
				abilityMap.put(text, script);
				options.add(text);
			}
		}
		Promise response = RoadOfKings.instance.startCombat(actor,
				options.toArray(String.class));
		// ActionCallback is registered before ResponseCallback because resolveActionResult reads
		// fleeAttempted, which executeAction sets through attemptFlee.
		response.then(new ActionCallback(this), actor, abilityMap);
		response.then(new ResponseCallback(this), promise);
	}

	private Object attemptFlee() {
		fleeAttempted = true;
		// Cheats override the roll.
		if (Sim.isCheatEnabled("alwaysflee")) {
			fled = true;
		} else if (Sim.isCheatEnabled("neverflee")) {
			fled = false;
		} else {
			// A roll from 1 to 100 succeeds at or below fleeChance plus fleeBonus. With fleeChance
			// 40 and a bonus of 10, rolls 1 to 50 escape.
			fled = SeededRandom.nextInRange(1, 100) <= (RoadOfKings.instance.sim.fleeChance + fleeBonus);
		}
		if (!fled) {
			// Each failure adds the configured step, or DEFAULT_FLEE_BONUS when the config has no
			// fleeBonus entry.
			fleeBonus += RoadOfKings.instance.sim.config.getIntOrDefault("fleeBonus", DEFAULT_FLEE_BONUS);
		}

		String message = fled ? Strings.get("FLEE_SUCCESS") : Strings.get("FLEE_FAIL");
		// The alert's promise becomes this action's response.
		return RoadOfKings.instance.showAlert(message);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Routing
	// -----------------------------------------------------------------------------------------------------------------

	Object offerRout(boolean defaultChoice, final Promise promise) {
		// The rout question is asked only when defaultChoice is true, some enemy can still fight,
		// and checkRout's roll succeeds; in every other case play moves straight on to the next
		// ally. Returns the question's promise, or null when none was asked.
		Promise question = null;
		if ((defaultChoice && anyCanFight(enemies)) && checkRout()) {
			String message = Strings.get("ASK_ROUT");
			question = RoadOfKings.instance.askYesNo(message);
			question.then(new SetFlagCallback(this), promise);
		} else {
			promptPlayerAction(promise);
		}
		return question;
	}

	/**
	 * A rout is announced and RoutCallback then ends the turn. A declined rout carries on with the
	 * next ally.
	 */
	final void setRouted(boolean routed, final Promise promise) {
		this.routed = routed;
		if (this.routed) {
			RoadOfKings.instance.log(LogLevel.INFO, "Remaining enemies have been routed.");
			String message = Strings.get("ROUT_SUCCESS");
			RoadOfKings.instance.showAlert(message).then(new RoutCallback(this), promise);
		} else {
			promptPlayerAction(promise);
		}
	}

	private boolean checkRout() {
		boolean result;
		if (Sim.isCheatEnabled("alwaysrout")) {
			result = true;
		} else if (Sim.isCheatEnabled("neverrout")) {
			result = false;
		} else {
			// The base chance is replaced by the lowest rout chance among conscious, living
			// enemies that have one. It stays at the base only when no enemy qualifies.
			int chance = RoadOfKings.instance.sim.baseRoutChance;

			// The endurance sums include every enemy, dead or unconscious ones too.
			int enemyCurEndurance = 0;
			int enemyMaxEndurance = 0;
			boolean enemyRoutChanceSet = false;
			for (Combatant enemy : enemies) {
				enemyMaxEndurance += enemy.jsGet_maxEndurance();
				enemyCurEndurance += enemy.jsGet_curEndurance();
				if (!enemyRoutChanceSet && !enemy.isUnconscious() && !enemy.isDead() && enemy.hasRoutChance()) {
					enemyRoutChanceSet = true;
					chance = enemy.jsGet_routChance();
				}
				chance = !enemy.isUnconscious() && !enemy.isDead() && enemy.hasRoutChance() ? Math.min(chance,
						enemy.jsGet_routChance()) : chance;
			}

			// A chance of 0 never routs and 100 always routs, both without rolling or reading the
			// config factors.
			if (chance == 0) {
				result = false;
			} else if (chance == 100) {
				result = true;
			} else {
				int enemyRoutChance = RoadOfKings.instance.sim.config.getInt("enemyRoutChanceFactor");
				// Wounded enemies raise the chance and wounded allies lower it, and the casts
				// truncate toward zero. Example: base 30, an enemy factor of 20 at 25 of 100
				// endurance gives +15, and an ally factor of 10 at 50 of 100 gives -5, so rolls 1
				// to 40 rout.
				int enemyRoutPenalty = (int) (enemyRoutChance * (1.0f - (((float) enemyCurEndurance) / enemyMaxEndurance)));

				int allyCurEndurance = 0;
				int allyMaxEndurance = 0;
				for (Combatant ally : allies) {
					allyMaxEndurance += ally.jsGet_maxEndurance();
					allyCurEndurance += ally.jsGet_curEndurance();
				}
				int allyRoutChance = RoadOfKings.instance.sim.config.getInt("allyRoutChanceFactor");
				int allyRoutPenalty = (int) ((1.0f - (((float) allyCurEndurance) / allyMaxEndurance)) * allyRoutChance);
				int routChance = chance + enemyRoutPenalty - allyRoutPenalty;

				RoadOfKings.instance.log(LogLevel.INFO,
						"Calculating rout chance %d (base: %d, enemy wounds: +%d, enemy factor: %d, ally wounds: -%d, ally factor: %d.)",
						routChance, chance,
						enemyRoutPenalty, enemyRoutChance, allyRoutPenalty, allyRoutChance);

				result = SeededRandom.nextInRange(1, 100) <= routChance;
			}
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Scripted actions
	// -----------------------------------------------------------------------------------------------------------------

	Promise resolveActionResult(Object response, final Promise promise) {
		Promise result = null;
		// A flee attempt, won or lost, ends the rest of the ally turn.
		if (fleeAttempted) {
			promise.resolve(null);
		} else if (response != null) {
			final Toggle foundItem = new Toggle(this);
			// The flag is read on the next line only after applyResult has set it, and that value
			// is passed with the turn promise to ToggleCallback.
			result = applyResult(response, foundItem);
			result.then(new ToggleCallback(this), foundItem.enabled, promise);
		} else {
			// A null response skips to the next ally.
			promptPlayerAction(promise);
		}
		return result;
	}

	/**
	 * Script arrays become Java arrays, and every element must be a BattleState. Surprised becomes
	 * true if any single result was.
	 */
	Promise applyResult(Object response, Toggle surprised) {
		Promise promise;
		if (response instanceof NativeArray) {
			response = ((NativeArray) response).toArray();
		}
		if (response instanceof BattleState) {
			BattleState info = (BattleState) response;
			if (surprised != null) {
				// A single result overwrites the flag, while each result in an array is ORed into
				// it.
				surprised.enabled = info.surprised;
			}
			promise = RoadOfKings.instance.showLoot(new BattleState[] { info });
		} else if (response instanceof Object[]) {
			Array<BattleState> battles = new Array<BattleState>();
			for (Object obj : ((Object[]) response)) {
				// An element that is not a BattleState throws ClassCastException here.
				BattleState info = (BattleState) obj;
				if (surprised != null) {
					surprised.enabled |= info.surprised;
				}
				battles.add(info);
			}
			promise = RoadOfKings.instance.showLoot(battles.toArray(BattleState.class));
		} else {
			// Any other value, including null, passes through as an already-resolved promise.
			promise = Promise.resolvedWith(response);
		}
		return promise;
	}

	final Object executeAction(Combatant combatant, NamedCombatant info, ObjectMap<String, ScriptedCombat> abilityMap) {
		Object response;
		// A flee label is matched by prefix, so the bonus form still matches as long as it begins
		// with the FLEE text.
		if (info.name.startsWith(Strings.get("FLEE"))) {
			response = attemptFlee();
		} else if (Strings.get("ATTACK").equals(info.name)) {
			combatant.jsSet_target(info.combatant);
			response = defaultAction(combatant);
		} else if (abilityMap.containsKey(info.name)) {
			ScriptedCombat script = abilityMap.get(info.name);
			// Ability scripts run with the ally side first, the mirror of the enemy call in
			// runNextAction.
			response = script.runCombatScript(combatant, info.combatant, allies, enemies);
		} else {
			// For an unrecognised label, the alert's promise becomes the response.
			response = RoadOfKings.instance.showAlert("Unknown action: " + info.name);
		}
		return response;
	}

	/**
	 * The flee bonus step used when the config has no fleeBonus entry.
	 */
	static final int DEFAULT_FLEE_BONUS = 5;

}
