/*
 * Builds the start-of-day prompt and reacts to the player's pick. It offers every direction with a
 * land neighbour, plus actions chosen from the current hex's features, the inventory and ship
 * access, and opens the map screen with them. DayStartCallback then feeds the pick into
 * handleChoice. handleChoice sets returnsValue and may push a follow-up step. When this step
 * exits, onExit either pushes this chooser again for another pick, or pushes the after-events
 * recurring script followed by a hunting check. canRest is cleared after the first counted move,
 * so later prompts offer stop in place of rest.
 */
package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Feature;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.Sim.SimTime;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Promise;

import java.util.EnumSet;

public class DayStartChooser extends SimStep {

	/**
	 * Passed to sim.collectActions together with the action list. handleChoice looks a pick up
	 * here only after every built-in label has failed to match, and uses the value as a script id.
	 */
	private ObjectMap actionScripts = new ObjectMap();

	/**
	 * The step that handleChoice pushes on top of this one. onExit clears it before pushing this
	 * chooser again, so an earlier pick is not pushed a second time.
	 */
	private SimStep pendingAction = null;
	private boolean returnsValue = false;
	private boolean canRest = true;
	
	private static String restAction;
	private static String stopAction;
	private static String useItemAction;
	private static String sellTrophiesAction;
	private static String searchRuinsAction;
	private static String tavernAction;
	private static String returnHomeAction;
	
	public DayStartChooser(Sim sim) {
		super(sim);
		
		// The labels are static and loaded on the first construction only. handleChoice compares
		// picks against them with equals, so they must match the strings placed in the action
		// list.
		if (restAction == null) {
			restAction = Strings.get("ACTION_REST");
			stopAction = Strings.get("ACTION_STOP");
			useItemAction = Strings.get("ACTION_USE_ITEM");
			sellTrophiesAction = Strings.get("ACTION_SELL_TROPHIES");
			searchRuinsAction = Strings.get("ACTION_SEARCH_RUINS");
			tavernAction = Strings.get("ACTION_TAVERN");
			returnHomeAction = Strings.get("ACTION_RETURN_HOME");
		}
	}
	
	@Override
	public String toString() {
		return "SelectDirectionOrAction";
	}

	@Override
	public void run() {
		
		// A lost game leaves at once, without building the day's choices.
		if (sim.lost) {
			sim.popState();
		}
		else {
			// check for critical danger
			if (RoadOfKings.instance.sim.player.isSeriouslyWounded()) {
				RoadOfKings.instance.showTip("StartDaySeriouslyWounded", (Actor) null);
			}
			
			// The returned promise is not needed here, because the pick comes back through
			// DayStartCallback.
			buildDayChoices();
		}
	}

	private Promise buildDayChoices() {
		// The map screen shows these directions as the moves the player can pick.
		EnumSet<Direction> map = EnumSet.noneOf(Direction.class);
		for (Direction dir : Direction.values()) 
			if (sim.curHex.hasLandNeighbor(dir))
				map.add(dir);
		
		Array<Object> actions = new Array<Object>();
		
		// resting is only offered before the first move of the day; afterwards the player may stop instead
		if (canRest) {
			// Rest is left out on a ruins hex even before the first move; searching is offered
			// there instead.
			if (!sim.curHex.hasRuntimeFeature(Feature.RUINS)) 
				actions.add(restAction);
		}
		else 
			actions.add(stopAction);
		
		// add conditional actions
		if (sim.curHex.hasRuntimeFeature(Feature.TOWN)
				|| sim.curHex.hasRuntimeFeature(Feature.OASIS)) {
			actions.add(tavernAction);
			// can sell trophies?
			if (sim.inventory.getItemsByArchetype(Item.Archetype.TROPHY).size > 0)
				actions.add(sellTrophiesAction);
		}
		// Use-item is offered only when at least one item can be used at DAY_START.
		if (sim.inventory.getItemsUsableDuring(SimTime.DAY_START).size > 0)
			actions.add(useItemAction);
		if (sim.curHex.hasRuntimeFeature(Feature.RUINS))
			actions.add(searchRuinsAction);
		if (sim.canTakeShip())
			actions.add(returnHomeAction);

		sim.collectActions(actions, this.actionScripts);
		
		// The map screen receives the selectable directions and the action labels as separate
		// arguments.
		Promise p = RoadOfKings.instance.openMapScreen(map, actions.toArray());
		p.then(new DayStartCallback(this));
		return p;
	}

	/**
	 * returnsValue tells onExit whether the pick leaves the day's move count alone (true) or uses
	 * up a move (false). Returns the choice, or the promise of a follow-up prompt.
	 */
	public Object handleChoice(Object choice) {
		if (choice instanceof Direction) {
			returnsValue = false;
			pendingAction = new MoveAction(sim, (Direction)choice);
		}
		else if (restAction.equals(choice)) {
			returnsValue = false;
			pendingAction = new RestAction(sim);
		}
		else if (stopAction.equals(choice)) {
			returnsValue = false;
			sim.popState();
		}
		else if (useItemAction.equals(choice)) {
			returnsValue = true;
			return sim.chooseInventoryItem(SimTime.DAY_START);
		}
		else if (sellTrophiesAction.equals(choice)) {
			returnsValue = true;
			pendingAction = new SellTrophies(sim);
		}
		else if (tavernAction.equals(choice)) {
			returnsValue = false;
			pendingAction = new ScriptAction(sim, sim.selectEventForHex("TAVERN", Integer.MAX_VALUE));
		}
		else if (returnHomeAction.equals(choice)) {
			returnsValue = false;
			pendingAction = new GameOverAction(sim, true, Strings.get("WIN"));
		}
		else if (searchRuinsAction.equals(choice)) {
			// The ruins counter is read as the attempt number and then lowered by one on every
			// search. For example, a counter of 3 selects an event for attempt 3 and leaves 2 for
			// the next search. The counter drops whether or not an event is found.
			int attemptNumber = sim.curHex.getRuinsCounter();
			String scriptId = sim.selectEventForHex(Feature.RUINS.toString(), attemptNumber);
			sim.markEventEncountered(scriptId);
			sim.curHex.setRuinsCounter(attemptNumber - 1);
			// When no event is found, the player sees an alert and no move is used up.
			if (scriptId == null) {
				returnsValue = true;
				return showRuinsEmpty();
			}
			else {
				returnsValue = false;
				pendingAction = new ScriptAction(sim, scriptId); 
			}
		}
		else if (actionScripts.containsKey(choice)) {
			returnsValue = false;
			String scriptId = (String)actionScripts.get(choice);
			sim.markEventEncountered(scriptId);
			pendingAction = new ScriptAction(sim, scriptId);
		}
		else if (choice instanceof String && ((String) choice).startsWith("REMOVE_")) {
			returnsValue = true;
			int id = Integer.parseInt(((String)choice).substring("REMOVE_".length()));
			return askLeave(id);
		}
		else {
			returnsValue = true;
			RoadOfKings.instance.log(LogLevel.ERROR, "Unkown daily action choice: %s.", choice);
		}
		
		// Stop and unknown picks leave pendingAction as it was, and only a non-null step is
		// pushed.
		if (pendingAction != null) 
			sim.pushState(pendingAction);

		return choice;
	}

	private Promise askLeave(int id) {
		PlayerCharacter pc = RoadOfKings.instance.sim.getPartyMemberById(id);
		// Asks by name whether the party member should leave. The member is handed to
		// DayStartConfirmCallback along with the answer.
		Promise p = RoadOfKings.instance.askYesNo(Strings.format("ASK_LEAVE", pc.jsGet_name()));
		p.then(new DayStartConfirmCallback(this), pc);
		return p;
	}

	Promise runRemoveScript(PlayerCharacter companion) {
		// A companion without a removal script resolves at once with true; otherwise the script
		// file runs and its promise is returned.
		String script = companion.jsGet_onRemoveScript();
		if (script == null) 
			return Promise.resolvedWith(true);
		else
			return sim.runScriptFile(script, null);
	}

	private Promise showRuinsEmpty() {
		Promise p = RoadOfKings.instance.showAlert(Strings.get("RUINS_EMPTY"));
		// After the alert, ContinueCallback takes over.
		p.then(new ContinueCallback(this));
		return p;
	}


	@Override
	public Promise onExit() {
		if (returnsValue) {
			// the choice did not use up a move; offer the day's choices again
			pendingAction = null;
			sim.pushState(this);
		}
		else {
			// movesToday is pre-incremented before the comparison. With movesPerDay 2, the first
			// move makes it 1, so the choices are offered again with canRest false; the second
			// move makes it 2 and ends the day. When sim.lost is true, the short-circuit skips the
			// increment.
			if (sim.lost || ++sim.movesToday >= sim.movesPerDay) {
				// run timed events for after the day's events
				SimStep scriptAction = sim.getRecurringEventState(SimTime.AFTER_EVENTS);
				// hunting
				SimStep huntStep = new CheckHunting(sim);
				if (scriptAction != null) {
					// The hunting check is appended after the recurring script, so it runs after
					// those events, or alone when no recurring script exists.
					scriptAction.append(huntStep);
				}
				else {
					scriptAction = huntStep;
				}
				sim.pushState(scriptAction);
			}
			else {
				returnsValue = true;
				canRest = false;
				pendingAction = null;
				sim.pushState(this);
			}
		}
		return null;
	}

}
