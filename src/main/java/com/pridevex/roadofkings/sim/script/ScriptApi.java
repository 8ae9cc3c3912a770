/*
 * Implements the functions that game scripts running in Rhino call into the game. Each static
 * method takes the same (Context, scope, args, function) shape, converts the loosely typed script
 * arguments with Context.toString, toNumber, toBoolean or plain casts, and forwards them to the
 * RoadOfKings.instance singleton or its sim. Calls that involve the player or the screen return a
 * Promise. When a script supplies a callback, it is wrapped in a ScriptCallback and chained with
 * then(), and any further script arguments are passed through to that callback. All state lives in
 * the singleton, so these methods only read or change its fields.
 */
package com.pridevex.roadofkings.sim.script;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Encounter;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.ItemSequence;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim.SimTime;
import com.pridevex.roadofkings.sim.actions.GameOverAction;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class ScriptApi {
	/**
	 * Each name here matches a static method of the same name in this class, so adding a script
	 * function means adding both the method and its name.
	 */
	public static final String exposedMethods[] = {
		"askYesNo",
		"log",
		"selectDialogOption",
		"selectOption",
		"showDialog",
		"showTitleDialog",
		"showMessage",
		"showTitleMessage",
		"addRecurringEvent",
		"removeRecurringEvent",
		"addPlacedEvent",
		"removePlacedEvent",
		"addCustomAction",
		"removeCustomAction",
		"setEventWeight",
		"resetEventWeight",
		"setInt",
		"setBoolean",
		"setString",
		"getInt",
		"getBoolean",
		"getString",
		"deleteScriptVar",
		"addBonusMove",
		"addPartyMember",
		"addStamp",
		"addTitle",
		"beginCombat",
		"beginCombatWithAllies",
		"beginCombatWithSpecifiedAllies",
		"escape",
		"expendFood",
		"expendGold",
		"focusOnHex",
		"findNearestHex",
		"findNearestEmptyHex",
		"findPartyMember",
		"findPartyMemberById",
		"findRandomHex",
		"findRandomEmptyHex",
		"getAllHexesWithTag",
		"getAnyHexWithTag",
		"getFleeChance",
		"getLuck",
		"setLuckBonus",
		"getLuckBonus",
		"getMovesPerDay",
		"getTotalGold",
		"hadCombat",
		"isLost",
		"jumpToHex",
		"loot",
		"lootItem",
		"placeParticle",
		"removePartyMember",
		"removeStamp",
		"removeTitle",
		"setCanHunt",
		"setDeathSentence",
		"setDesertFoodPenalty",
		"setExtraFood",
		"setFleeChance",
		"setLost",
		"setMovesPerDay",
		"setRestHealingBonus",
		"win",
		"callAsync",
		"cheat",
		"formatString",
		"load",
		"rand",
		"rateUs"
	};
	
	/**
	 * Arguments are (question, callback, ...extra), so at least two are required. For example
	 * askYesNo("Rest?", cb, a, b) copies [a, b] into extraArgs, and those are handed to then()
	 * alongside the callback.
	 */
	public static Promise askYesNo(Context cx, Scriptable scope, Object args[], Function func) {
		String question = Context.toString(args[0]);
		Function callback = (Function)args[1];
		Promise promise = RoadOfKings.instance.askYesNo(question);
		Object extraArgs[] = new Object[args.length - 2];
		System.arraycopy(args, 2, extraArgs, 0, args.length - 2);
		promise.then(new ScriptCallback(scope, callback, true), extraArgs);
		return promise;
	}
	
	/**
	 * The first argument is the message and the rest are copied out as its format arguments. The
	 * message is logged at INFO level, so log("hp %d", 5) passes [5] along with "hp %d".
	 */
	public static void log(Context cx, Scriptable scope, Object args[], Function func) {
		String message = Context.toString(args[0]);
		Object printfArgs[] = new Object[args.length - 1];
		System.arraycopy(args, 1, printfArgs, 0, args.length - 1);
		RoadOfKings.instance.log(LogLevel.INFO, message, printfArgs);
	}
	
	/**
	 * Arguments are (icon source, question, options array, callback, ...extra). A Combatant or
	 * Encounter supplies its own icon name, and any other value is cast to String, so passing
	 * another type throws ClassCastException. The DialogOptionCallback is chained with the options
	 * array before the script callback is chained with the extra arguments.
	 */
	public static Promise selectDialogOption(Context cx, Scriptable scope, Object args[], Function func) {
		String icon;
		if (args[0] instanceof Combatant) {
			icon = ((Combatant)args[0]).jsGet_iconName();
		} else if (args[0] instanceof Encounter) {
			icon = ((Encounter)args[0]).jsGet_iconName();
		} else {
			icon = (String)args[0];
		}
		String question = Context.toString(args[1]);
		Object[] options = ((NativeArray)args[2]).toArray();
		Function callback = (Function)args[3];
		
		// The options array is also passed to the DialogOptionCallback below, so both the popup
		// and the callback see the same array.
		Promise promise = RoadOfKings.instance.showOptionsWithHeader(question, options, icon);
		Object extraArgs[] = new Object[args.length - 4];
		System.arraycopy(args, 4, extraArgs, 0, args.length - 4);
		promise.then(new DialogOptionCallback(), options);
		promise.then(new ScriptCallback(scope, callback, true), extraArgs);
		return promise;
	}

	/**
	 * Same layout as selectDialogOption without the icon: (question, options array, callback,
	 * ...extra). The OptionCallback gets the options array and the script callback gets whatever
	 * follows the callback.
	 */
	public static Promise selectOption(Context cx, Scriptable scope, Object args[], Function func) {
		String question = Context.toString(args[0]);
		Object options[] = ((NativeArray)args[1]).toArray();
		Function callback = (Function)args[2];
		Promise promise = RoadOfKings.instance.showOptions(question, options);
		Object extraArgs[] = new Object[args.length - 3];
		System.arraycopy(args, 3, extraArgs, 0, args.length - 3);
		promise.then(new OptionCallback(), options);
		promise.then(new ScriptCallback(scope, callback, true), extraArgs);
		return promise;
	}

	/**
	 * The callback is optional. With only (icon, message) nothing is chained, and with (icon,
	 * message, cb) the extra arguments array is empty. The ScriptCallback flag is false here, as
	 * in the other show* calls, while the choice-returning calls pass true.
	 */
	public static Promise showDialog(Context cx, Scriptable scope, Object args[], Function func) {
		String icon;
		if (args[0] instanceof Combatant) {
			icon = ((Combatant)args[0]).jsGet_iconName();
		} else if (args[0] instanceof Encounter) {
			icon = ((Encounter)args[0]).jsGet_iconName();
		} else {
			icon = (String)args[0];
		}
		String message = Context.toString(args[1]);
		Promise promise = RoadOfKings.instance.showCaptionedAlert(icon, message);
		// Only a third argument turns on the callback branch, and everything after it becomes
		// extra arguments for that callback.
		if (args.length > 2) {
			Function callback = (Function)args[2];
			Object extraArgs[] = new Object[args.length - 3];
			System.arraycopy(args, 3, extraArgs, 0, args.length - 3);
			promise.then(new ScriptCallback(scope, callback, false), extraArgs);
		}
		return promise;
	}
	
	/**
	 * Same shape as showDialog with a title inserted: (icon source, title, message, [callback,
	 * ...extra]). The callback is optional and starts at index 3.
	 */
	public static Promise showTitleDialog(Context cx, Scriptable scope, Object args[], Function func) {
		String icon;
		if (args[0] instanceof Combatant) {
			icon = ((Combatant)args[0]).jsGet_iconName();
		} else if (args[0] instanceof Encounter) {
			icon = ((Encounter)args[0]).jsGet_iconName();
		} else {
			icon = (String)args[0];
		}
		String title = Context.toString(args[1]);
		String message = Context.toString(args[2]);
		Promise promise = RoadOfKings.instance.showTitledPopup(icon, title, message);
		if (args.length > 3) {
			Function callback = (Function)args[3];
			Object extraArgs[] = new Object[args.length - 4];
			System.arraycopy(args, 4, extraArgs, 0, args.length - 4);
			promise.then(new ScriptCallback(scope, callback, false), extraArgs);
		}
		return promise;
	}
	
	/**
	 * Plain alert with an optional callback at index 1. Any arguments after the callback are
	 * passed on to it.
	 */
	public static Promise showMessage(Context cx, Scriptable scope, Object args[], Function func) {
		String message = Context.toString(args[0]);
		Promise promise = RoadOfKings.instance.showAlert(message);
		if (args.length > 1) {
			Function callback = (Function)args[1];
			Object extraArgs[] = new Object[args.length - 2];
			System.arraycopy(args, 2, extraArgs, 0, args.length - 2);
			promise.then(new ScriptCallback(scope, callback, false), extraArgs);
		}
		return promise;
	}
	
	/**
	 * Titled alert taking (title, message, [callback, ...extra]). The callback starts at index 2.
	 */
	public static Promise showTitleMessage(Context cx, Scriptable scope, Object args[], Function func) {
		String title = Context.toString(args[0]);
		String message = Context.toString(args[1]);
		Promise promise = RoadOfKings.instance.showTitledAlert(title, message);
		if (args.length > 2) {
			Function callback = (Function)args[2];
			Object extraArgs[] = new Object[args.length - 3];
			System.arraycopy(args, 3, extraArgs, 0, args.length - 3);
			promise.then(new ScriptCallback(scope, callback, false), extraArgs);
		}
		return promise;
	}
	
	/**
	 * The time argument is stringified and parsed through SimTime.valueOf before being registered
	 * together with the event name.
	 */
	public static void addRecurringEvent(Context cx, Scriptable scope, Object args[], Function func) {
		SimTime when = SimTime.valueOf(Context.toString(args[0]));
		String eventName = Context.toString(args[1]);
		RoadOfKings.instance.sim.addRecurringEvent(when, eventName);
	}
	
	/**
	 * Takes the same (time, event name) pair that addRecurringEvent used, and the sim's
	 * removeRecurringEvent drops that pairing.
	 */
	public static void removeRecurringEvent(Context cx, Scriptable scope, Object args[], Function func) {
		SimTime when = SimTime.valueOf(Context.toString(args[0]));
		String eventName = Context.toString(args[1]);
		RoadOfKings.instance.sim.removeRecurringEvent(when, eventName);
	}
	
	/**
	 * Coordinates and weight are truncated toward zero by the int cast, so 2.9 becomes 2 and -1.5
	 * becomes -1, and NaN becomes 0. The unique flag uses script truthiness.
	 */
	public static void addPlacedEvent(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y =(int)Context.toNumber(args[1]);
		String eventName = Context.toString(args[2]);
		int weight = (int)Context.toNumber(args[3]);
		boolean unique = Context.toBoolean(args[4]);
		RoadOfKings.instance.sim.addPlacedEvent(x, y, eventName, weight, unique);
	}
	
	/**
	 * Identifies the event by its hex coordinates and its name, matching the first three arguments
	 * of addPlacedEvent.
	 */
	public static void removePlacedEvent(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String eventName = Context.toString(args[2]);
		RoadOfKings.instance.sim.removePlacedEvent(x, y, eventName);
	}
	
	/**
	 * A LockedOption label is passed through as an object, and anything else is turned into a
	 * string. The sim therefore receives either type for name.
	 */
	public static void addCustomAction(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		Object name = args[2];
		if (!(name instanceof LockedOption)) {
			name = Context.toString(name);
		}
		String eventName = Context.toString(args[3]);
		RoadOfKings.instance.sim.addCustomAction(x, y, name, eventName);
	}
	
	/**
	 * Removes by coordinates and event name. The label given to addCustomAction is not needed
	 * here.
	 */
	public static void removeCustomAction(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String eventName = Context.toString(args[2]);
		RoadOfKings.instance.sim.removeCustomAction(x, y, eventName);
	}
	
	/**
	 * The weight is converted to a float rather than truncated, so fractional weights such as 0.5
	 * survive.
	 */
	public static void setEventWeight(Context cx, Scriptable scope, Object args[], Function func) {
		String event = Context.toString(args[0]);
		float weight = (float)Context.toNumber(args[1]);
		RoadOfKings.instance.sim.setEventWeight(event, weight);
	}
	
	/**
	 * Forwards the event name to the sim's resetEvent.
	 */
	public static void resetEventWeight(Context cx, Scriptable scope, Object args[], Function func) {
		String event = Context.toString(args[0]);
		RoadOfKings.instance.sim.resetEvent(event);
	}
	
	/**
	 * The value is truncated by the int cast before storing, so setInt("n", 3.7) stores 3. Three
	 * overloads of setScriptVar take int, boolean and String.
	 */
	public static void setInt(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		int value = (int)Context.toNumber(args[1]);
		RoadOfKings.instance.sim.setScriptVar(name, value);
	}
	
	public static void setBoolean(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		boolean value = Context.toBoolean(args[1]);
		RoadOfKings.instance.sim.setScriptVar(name, value);
	}
	
	public static void setString(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		String value = Context.toString(args[1]);
		RoadOfKings.instance.sim.setScriptVar(name, value);
	}
	
	/**
	 * The stored value is cast to Integer, so reading a name last written with setString or
	 * setBoolean makes the cast throw. The 0 passed here is the fallback given to getScriptVar.
	 */
	public static int getInt(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		return (Integer)RoadOfKings.instance.sim.getScriptVar(name, 0);
	}
	
	/**
	 * Casts the variable to Boolean, with false as the fallback passed to getScriptVar.
	 */
	public static boolean getBoolean(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		return (Boolean)RoadOfKings.instance.sim.getScriptVar(name, false);
	}
	
	/**
	 * Casts the variable to String, with "" as the fallback passed to getScriptVar.
	 */
	public static String getString(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		return (String)RoadOfKings.instance.sim.getScriptVar(name, "");
	}
	
	public static void deleteScriptVar(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		RoadOfKings.instance.sim.removeScriptVar(name);
	}
	
	/**
	 * Takes no arguments and changes the sim's movesToday counter directly.
	 */
	public static void addBonusMove(Context cx, Scriptable scope, Object args[], Function func) {
		// One fewer move used today leaves one more move available
		RoadOfKings.instance.sim.movesToday--;
	}
	
	/**
	 * The argument must already be a PlayerCharacter object, not a name or id, or the cast throws.
	 */
	public static void addPartyMember(Context cx, Scriptable scope, Object args[], Function func) {
		PlayerCharacter pc = (PlayerCharacter)args[0];
		RoadOfKings.instance.sim.addPartyMember(pc);
	}
	
	/**
	 * The fifth argument is optional and replaceExisting defaults to true. For example addStamp(3,
	 * 4, "camp", false) replaces whatever stamp is already there. The returned promise comes from
	 * the hex action request.
	 */
	public static Promise addStamp(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String stamp = Context.toString(args[2]);
		boolean persistent = Context.toBoolean(args[3]);
		boolean replaceExisting = true;
		if (args.length > 4) {
			replaceExisting = Context.toBoolean(args[4]);
		}
		return RoadOfKings.instance.requestHexAction(x, y, stamp, persistent, replaceExisting);
	}
	
	/**
	 * The text position string is parsed with Direction.valueOf, and the five arguments are (x, y,
	 * icon, position, title).
	 */
	public static Promise addTitle(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String icon = Context.toString(args[2]);
		String textPosStr = Context.toString(args[3]);
		String title = Context.toString(args[4]);
		return RoadOfKings.instance.addTitle(x, y, icon, Direction.valueOf(textPosStr), title);
	}
	
	/**
	 * Arguments are (opponents array, canFlee, fleeDamage, [callback, ...extra]). Each array
	 * element must be a Combatant or the cast throws. The coalition is null here, unlike the
	 * allied variants. Extra callback arguments are stored with setArgs and only when at least one
	 * exists.
	 */
	public static void beginCombat(Context cx, Scriptable scope, Object args[], Function func) {
		Object oppObjs[] = ((NativeArray)args[0]).toArray();
		Combatant opponents[] = new Combatant[oppObjs.length];
		for (int i = 0; i < oppObjs.length; i++) {
			opponents[i] = (Combatant)oppObjs[i];
		}
		boolean canFlee = Context.toBoolean(args[1]);
		boolean fleeDamage = Context.toBoolean(args[2]);
		ScriptCallback callback = null;
		if (args.length > 3) {
			Function cb = (Function)args[3];	
			callback = new ScriptCallback(scope, cb, true);
			if (args.length > 4) {
				Object[] cbArgs = new Object[args.length - 4];
				System.arraycopy(args, 4, cbArgs, 0, args.length - 4);
				callback.setArgs(cbArgs);
			}
		}
		// The fifth argument to scheduleCombat is false here and in beginCombatWithAllies, and
		// true only in beginCombatWithSpecifiedAllies.
		RoadOfKings.instance.sim.scheduleCombat(null, opponents, canFlee, fleeDamage, false, callback);
	}
	
	/**
	 * Same as beginCombat with an allies array first, so every later index shifts by one and the
	 * callback sits at index 4.
	 */
	public static void beginCombatWithAllies(Context cx, Scriptable scope, Object args[], Function func) {
		Object coalObjs[] = ((NativeArray)args[0]).toArray();
		Combatant coalition[] = new Combatant[coalObjs.length];
		for (int i = 0; i < coalObjs.length; i++) {
			coalition[i] = (Combatant)coalObjs[i];
		}
		Object oppObjs[] = ((NativeArray)args[1]).toArray();
		Combatant opponents[] = new Combatant[oppObjs.length];
		for (int i = 0; i < oppObjs.length; i++) {
			opponents[i] = (Combatant)oppObjs[i];
		}
		boolean canFlee = Context.toBoolean(args[2]);
		boolean fleeDamage = Context.toBoolean(args[3]);
		ScriptCallback callback = null;
		if (args.length > 4) {
			Function cb = (Function)args[4];	
			callback = new ScriptCallback(scope, cb, true);
			if (args.length > 5) {
				Object[] cbArgs = new Object[args.length - 5];
				System.arraycopy(args, 5, cbArgs, 0, args.length - 5);
				callback.setArgs(cbArgs);
			}
		}
		RoadOfKings.instance.sim.scheduleCombat(coalition, opponents, canFlee, fleeDamage, false, callback);
	}
	
	/**
	 * Identical argument handling to beginCombatWithAllies. The only difference is the true flag
	 * passed to scheduleCombat.
	 */
	public static void beginCombatWithSpecifiedAllies(Context cx, Scriptable scope, Object args[], Function func) {
		Object coalObjs[] = ((NativeArray)args[0]).toArray();
		Combatant coalition[] = new Combatant[coalObjs.length];
		for (int i = 0; i < coalObjs.length; i++) {
			coalition[i] = (Combatant)coalObjs[i];
		}
		Object oppObjs[] = ((NativeArray)args[1]).toArray();
		Combatant opponents[] = new Combatant[oppObjs.length];
		for (int i = 0; i < oppObjs.length; i++) {
			opponents[i] = (Combatant)oppObjs[i];
		}
		boolean canFlee = Context.toBoolean(args[2]);
		boolean fleeDamage = Context.toBoolean(args[3]);
		ScriptCallback callback = null;
		if (args.length > 4) {
			Function cb = (Function)args[4];	
			callback = new ScriptCallback(scope, cb, true);
			if (args.length > 5) {
				Object[] cbArgs = new Object[args.length - 5];
				System.arraycopy(args, 5, cbArgs, 0, args.length - 5);
				callback.setArgs(cbArgs);
			}
		}
		RoadOfKings.instance.sim.scheduleCombat(coalition, opponents, canFlee, fleeDamage, true, callback);
	}
	
	/**
	 * Takes no arguments and returns the promise from the sim's flee().
	 */
	public static Promise escape(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.flee();
	}
	
	/**
	 * The amount is truncated to int, and the boolean from consumeFood is returned to the script
	 * unchanged.
	 */
	public static boolean expendFood(Context cx, Scriptable scope, Object args[], Function func) {
		int amount = (int)Context.toNumber(args[0]);
		return RoadOfKings.instance.sim.consumeFood(amount);
	}
	
	/**
	 * The amount is truncated to int, and the boolean from spendGold goes straight back to the
	 * script.
	 */
	public static boolean expendGold(Context cx, Scriptable scope, Object args[], Function func) {
		int amount = (int)Context.toNumber(args[0]);
		return RoadOfKings.instance.sim.spendGold(amount);
	}
	
	public static Promise focusOnHex(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		return RoadOfKings.instance.centerOnHex(x, y);
	}
	
	/**
	 * Searches outward from the hex at (x, y) for a tagged hex. The offsets are forwarded to
	 * findHexWithTag, and false is passed as its last flag, where findNearestEmptyHex passes true.
	 */
	public static Hex findNearestHex(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String tag = Context.toString(args[2]);
		int xOffset = (int)Context.toNumber(args[3]);
		int yOffset = (int)Context.toNumber(args[4]);
		return RoadOfKings.instance.sim.map.getHex(x, y).findHexWithTag(tag, xOffset, yOffset, false);
	}
	
	/**
	 * Same as findNearestHex except for the true flag passed to findHexWithTag.
	 */
	public static Hex findNearestEmptyHex(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String tag = Context.toString(args[2]);
		int xOffset = (int)Context.toNumber(args[3]);
		int yOffset = (int)Context.toNumber(args[4]);
		return RoadOfKings.instance.sim.map.getHex(x, y).findHexWithTag(tag, xOffset, yOffset, true);
	}

	/**
	 * Delegates to the map's findRandomHexWithTag with the false flag. findRandomEmptyHex differs
	 * only by passing true.
	 */
	public static Hex findRandomHex(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String tag = Context.toString(args[2]);
		int xOffset = (int)Context.toNumber(args[3]);
		int yOffset = (int)Context.toNumber(args[4]);
		return RoadOfKings.instance.sim.map.findRandomHexWithTag(x, y, tag, xOffset, yOffset, false);
	}
	
	/**
	 * Same as findRandomHex but with the true flag.
	 */
	public static Hex findRandomEmptyHex(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		String tag = Context.toString(args[2]);
		int xOffset = (int)Context.toNumber(args[3]);
		int yOffset = (int)Context.toNumber(args[4]);
		return RoadOfKings.instance.sim.map.findRandomHexWithTag(x, y, tag, xOffset, yOffset, true);
	}
	
	/**
	 * Looks the member up by the stringified name.
	 */
	public static PlayerCharacter findPartyMember(Context cx, Scriptable scope, Object args[], Function func) {
		String name = Context.toString(args[0]);
		return RoadOfKings.instance.sim.getPartyMemberByName(name);
	}
	
	/**
	 * The id is truncated to int before the lookup, so 2.0 from a script matches id 2.
	 */
	public static PlayerCharacter findPartyMemberById(Context cx, Scriptable scope, Object args[], Function func) {
		int id = (int)Context.toNumber(args[0]);
		return RoadOfKings.instance.sim.getPartyMemberById(id);
	}
	
	/**
	 * Walks every hex the map yields and keeps those carrying the tag, in the map's iteration
	 * order. When no hex matches, an empty Hex array is returned rather than null.
	 */
	public static Hex[] getAllHexesWithTag(Context cx, Scriptable scope, Object args[], Function func) {
		String tag = Context.toString(args[0]);
		Array<Hex> candidates = new Array<Hex>();
		for (Hex hex: RoadOfKings.instance.sim.map) {
			if (hex.hasTag(tag)){
				candidates.add(hex);
			}
		}
		// Passing Hex.class makes the libGDX Array produce a typed Hex[] instead of an Object[].
		return candidates.toArray(Hex.class);
	}
	
	/**
	 * Delegates to the map's findAnyHexWithTag, with no position or offsets involved.
	 */
	public static Hex getAnyHexWithTag(Context cx, Scriptable scope, Object args[], Function func) {
		String tag = Context.toString(args[0]);
		return RoadOfKings.instance.sim.map.findAnyHexWithTag(tag);
	}
	
	public static int getFleeChance(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.fleeChance;
	}
	
	/**
	 * Returns the configured base luck plus the script-set bonus, so a config luck of 3 with
	 * luckBonus 2 gives 5.
	 */
	public static int getLuck(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.config.getInt("luck") + RoadOfKings.instance.sim.luckBonus;
	}
	
	/**
	 * Overwrites the bonus rather than adding to it. Calling setLuckBonus(2) twice leaves the
	 * bonus at 2.
	 */
	public static void setLuckBonus(Context cx, Scriptable scope, Object args[], Function func) {
		int luck = (int)Context.toNumber(args[0]);
		RoadOfKings.instance.sim.luckBonus = luck;
	}
	
	public static int getLuckBonus(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.luckBonus;
	}
	
	/**
	 * Reads the sim's movesPerDay field as it stands, including any value set by setMovesPerDay.
	 */
	public static int getMovesPerDay(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.movesPerDay;
	}
	
	/**
	 * Returns the total from the sim's getGold().
	 */
	public static int getTotalGold(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.getGold();
	}
	
	/**
	 * Reads the sim's hadCombat field directly.
	 */
	public static boolean hadCombat(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.hadCombat;
	}
	
	/**
	 * Reads the sim's lost field directly, including any value set by setLost.
	 */
	public static boolean isLost(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.sim.lost;
	}
	
	/**
	 * countHop defaults to false when the third argument is missing and is passed to moveToHex as
	 * its second argument.
	 */
	public static void jumpToHex(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		boolean countHop = false;
		if (args.length > 2) {
			countHop = Context.toBoolean(args[2]);
		}
		// Coordinates must lie in [0, width) by [0, height). With a width of 20, x = 20 is
		// rejected. Out-of-range requests are only logged and the party does not move.
		if (x < 0 || x >= RoadOfKings.instance.sim.map.getWidth() || y < 0 || y >= RoadOfKings.instance.sim.map.getHeight()) {
			RoadOfKings.instance.log(LogLevel.INFO, "Script requested invalid position: %d, %d", x, y);
		} else {
			RoadOfKings.instance.sim.moveToHex(RoadOfKings.instance.sim.map.getHex(x, y), countHop);
		}
	}
	
	/**
	 * Arguments are loot names or Encounters followed by an optional callback and its arguments.
	 * For example loot("gold", enc, cb, 7), where enc has number 2, builds names ["gold", w, w]
	 * with w taken from enc's wealth, and cbArgs [7].
	 */
	public static Promise loot(Context cx, Scriptable scope, Object args[], Function func) {
		Array<String> itemNames = new Array<String>();
		Function callback = null;
		Object[] cbArgs = null;
		// Loot names (or encounters) come first; a function ends the list and takes the remaining args
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Encounter) {
				Encounter e = (Encounter)args[i];
				// An Encounter contributes its wealth name once per unit of its number, so a
				// number of 0 adds nothing.
				for (int j = 0; j < e.jsGet_number(); j++) {
					itemNames.add(e.jsGet_wealth());
				}
			} else if (args[i] instanceof Function) {
				callback = (Function)args[i];
				cbArgs = new Object[args.length -i -1];
				System.arraycopy(args, i+1, cbArgs, 0, cbArgs.length);
				break;
			} else {
				itemNames.add(Context.toString(args[i]));
			}
		}
		// The callback is chained before start() is called, and the sequence itself is returned as
		// the promise.
		ItemSequence seq = new ItemSequence(RoadOfKings.instance.sim, itemNames.toArray(String.class));
		if (callback != null) {
			seq.then(new ScriptCallback(scope, callback, false), cbArgs);
		}
		seq.start();
		return seq;
	}
	
	/**
	 * The item is added to the inventory before useItem is called, so it is already held when it
	 * is used. The callback is optional and starts at index 1.
	 */
	public static Promise lootItem(Context cx, Scriptable scope, Object args[], Function func) {
		Item item = (Item)args[0];
		RoadOfKings.instance.sim.inventory.addItem(item);
		Promise promise = RoadOfKings.instance.useItem(item);
		if (args.length > 1) {
			Function callback = (Function)args[1];
			Object extraArgs[] = new Object[args.length - 2];
			System.arraycopy(args, 2, extraArgs, 0, args.length - 2);
			promise.then(new ScriptCallback(scope, callback, false), extraArgs);
		}
		return promise;
	}
	
	/**
	 * Arguments are (particle name, x, y), and the promise comes from the map screen's particle
	 * layer.
	 */
	public static Promise placeParticle(Context cx, Scriptable scope, Object args[], Function func) {
		String particle = Context.toString(args[0]);
		int x = (int)Context.toNumber(args[1]);
		int y = (int)Context.toNumber(args[2]);
		return RoadOfKings.instance.getMapScreen().getParticles().addParticle(particle, x, y);
	}
	
	/**
	 * The argument must be the PlayerCharacter object itself, or the cast throws.
	 */
	public static void removePartyMember(Context cx, Scriptable scope, Object args[], Function func) {
		PlayerCharacter pc = (PlayerCharacter)args[0];
		RoadOfKings.instance.sim.removePartyMember(pc);
	}
	
	/**
	 * Removes the stamp at the given hex, taking only coordinates.
	 */
	public static void removeStamp(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		RoadOfKings.instance.removeStamp(x, y);
	}
	
	/**
	 * Removes the title at the given hex, taking only coordinates.
	 */
	public static void removeTitle(Context cx, Scriptable scope, Object args[], Function func) {
		int x = (int)Context.toNumber(args[0]);
		int y = (int)Context.toNumber(args[1]);
		RoadOfKings.instance.removeTitle(x, y);
	}
	
	/**
	 * Sets the sim's canHunt field from the script value's truthiness.
	 */
	public static void setCanHunt(Context cx, Scriptable scope, Object args[], Function func) {
		boolean canHunt = Context.toBoolean(args[0]);
		RoadOfKings.instance.sim.canHunt = canHunt;
	}
	
	/**
	 * Replaces the sim's deathSentence text with the stringified argument.
	 */
	public static void setDeathSentence(Context cx, Scriptable scope, Object args[], Function func) {
		String deathSentence = Context.toString(args[0]);
		RoadOfKings.instance.sim.deathSentence = deathSentence;
	}
	
	/**
	 * Sets the sim's desertFoodPenalty field from the script value's truthiness.
	 */
	public static void setDesertFoodPenalty(Context cx, Scriptable scope, Object args[], Function func) {
		boolean desertFoodPenalty = Context.toBoolean(args[0]);
		RoadOfKings.instance.sim.desertFoodPenalty = desertFoodPenalty;
	}
	
	/**
	 * Replaces extraFood with the truncated amount rather than adding to it.
	 */
	public static void setExtraFood(Context cx, Scriptable scope, Object args[], Function func) {
		int food = (int)Context.toNumber(args[0]);
		RoadOfKings.instance.sim.extraFood = food;
	}
	
	/**
	 * Replaces the sim's fleeChance with the truncated value, which getFleeChance then returns.
	 */
	public static void setFleeChance(Context cx, Scriptable scope, Object args[], Function func) {
		int value = (int)Context.toNumber(args[0]);
		RoadOfKings.instance.sim.fleeChance = value;
	}
	
	/**
	 * lostForciblySetByScript is set to true whether the new value is true or false.
	 */
	public static void setLost(Context cx, Scriptable scope, Object args[], Function func) {
		boolean newLost = Context.toBoolean(args[0]);
		RoadOfKings.instance.sim.lost = newLost;
		RoadOfKings.instance.sim.lostForciblySetByScript = true;
	}
	
	/**
	 * Replaces movesPerDay with the truncated value, which getMovesPerDay then returns.
	 */
	public static void setMovesPerDay(Context cx, Scriptable scope, Object args[], Function func) {
		int moves = (int)Context.toNumber(args[0]);
		RoadOfKings.instance.sim.movesPerDay = moves;
	}
	
	/**
	 * Replaces restHealingBonus with the truncated value rather than adding to it.
	 */
	public static void setRestHealingBonus(Context cx, Scriptable scope, Object args[], Function func) {
		int bonus = (int)Context.toNumber(args[0]);
		RoadOfKings.instance.sim.restHealingBonus = bonus;
	}

	/**
	 * Pushes a GameOverAction built with true and the script's end text onto the sim's state
	 * stack.
	 */
	public static void win(Context cx, Scriptable scope, Object args[], Function func) {
		String endText = Context.toString(args[0]);
		RoadOfKings.instance.sim.pushState(new GameOverAction(RoadOfKings.instance.sim, true, endText));
	}
	
	/**
	 * Arguments are (callback, asyncFunction, ...extra). The async function is called with the
	 * extra arguments and the scope as this. Rhino wrappers are unwrapped so a Java Promise is
	 * recognised. The method returns a Promise on both paths.
	 */
	public static Promise callAsync(Context cx, Scriptable scope, Object args[], Function func) {
		Function callback = (Function)args[0];
		Function asyncFunction = (Function)args[1];
		Object extraArgs[] = new Object[args.length - 2];
		System.arraycopy(args, 2, extraArgs, 0, args.length - 2);
		Object asyncResult = asyncFunction.call(cx, scope, scope, extraArgs);
		if (asyncResult instanceof Wrapper) {
			asyncResult = ((Wrapper)asyncResult).unwrap();
		}
		Promise promise;
		if (asyncResult instanceof Promise) {
			promise = (Promise)asyncResult;
			// When the function returns a Promise, the callback is chained to it with the same
			// extra arguments that were given to the function.
			promise.then(new ScriptCallback(scope, callback, true), extraArgs);
		} else {
			// Synchronous result: call the callback right away with the result as its first argument
			Object callbackArgs[] = new Object[args.length - 1];
			System.arraycopy(args, 2, callbackArgs, 1, args.length - 2);
			callbackArgs[0] = asyncResult;
			Object callbackResult = callback.call(cx, scope, scope, callbackArgs);
			if (callbackResult instanceof Wrapper) {
				callbackResult = ((Wrapper)callbackResult).unwrap();
			}
			// A Promise returned by the callback is passed back as is. Any other result, including
			// undefined, is wrapped with Promise.resolvedWith.
			if (callbackResult instanceof Promise) {
				promise = (Promise)callbackResult;
			} else {
				promise = Promise.resolvedWith(callbackResult);
			}
		}
		return promise;
	}
	
	public static void cheat(Context cx, Scriptable scope, Object args[], Function func) {
		String cheat = Context.toString(args[0]);
		RoadOfKings.instance.sim.runCheat(cheat);
	}
	
	/**
	 * With only one argument, the string goes through Strings.get rather than Strings.format.
	 * Wrapped Java objects are unwrapped before formatting.
	 */
	public static String formatString(Context cx, Scriptable scope, Object args[], Function func) {
		String format = Context.toString(args[0]);
		String result;
		if (args.length > 1) {
			Object formatArgs[] = new Object[args.length - 1];
			for (int i = 0; i < formatArgs.length; i++) {
				Object thisArg = args[i + 1];
				if (thisArg instanceof Wrapper) {
					thisArg = ((Wrapper)thisArg).unwrap();
				}
				// Whole-number doubles from JavaScript are passed on as ints
				if ((thisArg instanceof Double) && ((int)(double)(Double)thisArg) == (Double)thisArg) {
					thisArg = (int)(double)(Double)thisArg;
				}
				formatArgs[i] = thisArg;
			}
			result = Strings.format(format, formatArgs);
		} else {
			result = Strings.get(format);
		}
		return result;
	}
	
	/**
	 * Every script is fetched between beginPause and endPause, and only afterwards executed in the
	 * caller's scope, in argument order.
	 */
	public static Object load(Context cx, Scriptable scope, Object args[], Function func) {
		String paths[] = new String[args.length];
		Script scripts[] = new Script[paths.length];
		RoadOfKings.instance.beginPause();
		for (int i = 0; i < args.length; i++) {
			paths[i] = String.format(Context.toString(args[i]));
			scripts[i] = RoadOfKings.instance.sim.getScript(paths[i]);
		}
		RoadOfKings.instance.endPause();
		Object results[] = new Object[scripts.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = scripts[i].exec(cx, scope);
		}
		// A single path returns that script's result directly. Any other count returns the array,
		// so load() with no paths yields an empty array.
		return results.length == 1 ? results[0] : results;
	}
	
	/**
	 * Both bounds are truncated to int before SeededRandom.nextInRange is called.
	 */
	public static int rand(Context cx, Scriptable scope, Object args[], Function func) {
		int min = (int)Context.toNumber(args[0]);
		int max = (int)Context.toNumber(args[1]);
		return SeededRandom.nextInRange(min, max);
	}
	
	/**
	 * Returns the promise from maybeShowRateUs() and ignores all arguments.
	 */
	public static Promise rateUs(Context cx, Scriptable scope, Object args[], Function func) {
		return RoadOfKings.instance.maybeShowRateUs();
	}
}
