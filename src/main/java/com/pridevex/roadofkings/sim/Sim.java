/*
 * Runs the game simulation and doubles as the global scope that Rhino scripts run in, so Java
 * state such as the player, party, inventory, map and current hex is published to scripts as
 * properties. Game flow is a stack of SimStep states: pushState runs a state, popState exits it,
 * and resumeAfterState picks what runs next, either a state's chained next step, a newly pushed
 * state, further popping or a game-over. Scripts are compiled once, cached by normalized path and
 * run in a fresh scope whose prototype is this object. Random, placed, recurring and custom events
 * are chosen by weight, tag and map position, and all of this runtime state is written to and read
 * back from an XML save.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.GameSettings;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.actions.CheckEvent;
import com.pridevex.roadofkings.sim.actions.CombatRound;
import com.pridevex.roadofkings.sim.actions.GameOverAction;
import com.pridevex.roadofkings.sim.actions.ScriptAction;
import com.pridevex.roadofkings.sim.script.LockedOption;
import com.pridevex.roadofkings.sim.script.ScriptApi;
import com.pridevex.roadofkings.util.IniFile;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Pair;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * Rhino scope object that also holds the run's state; a Sim must be built and given a map before
 * applyDifficulty or startNewGame, because both walk the map's hexes.
 */
public class Sim extends ScriptableObject {
    private static final long serialVersionUID = 8312153585361142220L;

    /**
     * Pool of first names that generateName draws from; it must be assigned before generateName is
     * called.
     */
    public static String[] firstNames = null;

    /**
     * Pool of epithets that generateName pairs with a first name; it must be assigned before
     * generateName is called.
     */
    public static String[] epithets = null;

    /**
     * Shared by every Sim and filled by initEvents, keyed by each event's script path; most
     * event-selection methods iterate it without a null check, so initEvents must run first.
     */
    private static ObjectMap<String, RandomEvent> eventTable;

    /**
     * Holds the names of toggled cheats as a static set, so it is shared by every Sim and survives
     * reset and readSave.
     */
    private static Set enabledCheats = new CopyOnWriteArraySet<String>();

    /**
     * Each difficulty pairs a display name, which is also the text written to and read from saves,
     * with the INI file that is layered over the base config.
     */
    public enum Difficulty {

        STANDARD("Standard", "data/config/Standard.ini"),
        CLASSIC("Classic", "data/config/Classic.ini");

        private final String readable;

        private final String path;

        private Difficulty(String readable, String path) {
            this.readable = readable;
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public String toString() {
            return readable;
        }

        /**
         * Matches the display names case-insensitively first, then accepts three further names:
         * "Easy" maps to STANDARD, while "Moderate" and "Difficult" map to CLASSIC; null or any
         * other text throws IllegalArgumentException.
         */
        public static Difficulty fromString(String s) {
            if (s == null) {
                throw new IllegalArgumentException();
            }

            for (Difficulty diff : values()) {
                if (s.equalsIgnoreCase(diff.toString())) {
                    return diff;
                }
            }

            if ("Easy".equalsIgnoreCase(s)) {
                return STANDARD;
            } else if ("Moderate".equalsIgnoreCase(s) || "Difficult".equalsIgnoreCase(s)) {
                return CLASSIC;
            }

            throw new IllegalArgumentException();
        }
    }

    /**
     * Points in the day at which recurring event scripts can be attached; the values are stored as
     * keys of _recurringEvents and saved by name.
     */
    public enum SimTime {

        DAY_START, COMBAT, AFTER_EVENTS, DAY_END
    }

    /**
     * Notifications sent to RoadOfKings.instance.onSimEvent whenever the matching part of the
     * state changes.
     */
    public enum SimEvent {

        DAY_CHANGED, GOLD_CHANGED, INVENTORY_CHANGED, COMBATANT_CHANGED, PARTY_MEMBER_ADDED, PARTY_MEMBER_REMOVED
    }

    public int day = 0;
    /**
     * Kept private so that every change goes through addGold or spendGold, both of which fire
     * GOLD_CHANGED.
     */
    private int _gold = 0;
    public HexMap map;
    public Hex curHex, startingHex;
    public PlayerCharacter player;
    public Array<PlayerCharacter> party;
    public Inventory inventory;
    public Difficulty difficulty;
    public IniFile config;
    public int fleeChance;
    public int baseRoutChance;
    public String deathSentence;
    public boolean lost = false;
    public boolean lostForciblySetByScript = false;
    public boolean crossingRiver = false;
    public boolean hadCombat = false;
    public boolean escaped = false;
    public boolean eventOccurred = false;
    public int lostBonus = 0;
    public boolean canHunt = true;
    public int extraFood = 0;
    public int eventBonus = 0;
    public int movesPerDay = 1;
    public int movesToday = 1;
    public int luckBonus = 0;
    public int restHealingBonus = 0;
    public boolean desertFoodPenalty = true;
    /**
     * Stack of active states; only the top one is updated, and pushState aborts the process once
     * it holds more than 32.
     */
    private Array<SimStep> _states = new Array<SimStep>();
    /**
     * Set while popState is unwinding states; while it is set, pushState only records the push and
     * leaves running the new state to resumeAfterState.
     */
    private boolean _popping = false;
    private boolean _pushDetected = false;
    private boolean _crashRequested;
    /**
     * When the pop chain reaches this exact state, the state is put back on the stack and popping
     * stops.
     */
    private SimStep _haltPopAt = null;
    /**
     * Named values that scripts set and read; readSave restores them only as int, boolean or
     * string.
     */
    private ObjectMap _scriptVars = new ObjectMap();
    /**
     * Compiled Script objects keyed by a path that starts with "data/scripts/" and ends in ".js",
     * as built by toScriptPath.
     */
    private ObjectMap _scriptCache = new ObjectMap();
    private long _cacheSize = 0;
    /**
     * Shuffled indices into firstNames that generateName consumes from the end and refills once
     * empty.
     */
    private Array<Integer> _nameIndices = new Array<Integer>();
    private Array<Integer> _epithetIndices = new Array<Integer>();
    public Battle combat = null;
    private EventParams _forcedNextEvent;
    /**
     * Maps each SimTime to an Array of script paths that getRecurringEventState runs at that time.
     */
    private ObjectMap _recurringEvents = new ObjectMap();
    /**
     * Maps a NullSafePair (x, y) to the EventParams that pollPlacedEvent can fire on that hex.
     */
    private ObjectMap _placedEvents = new ObjectMap();
    /**
     * Maps a NullSafePair (x, y) to an ObjectMap from action label (a String or a LockedOption) to
     * the path of the script that the label runs.
     */
    private ObjectMap _customActions = new ObjectMap();
    /**
     * Paths of unique events already chosen or marked, used to leave them out of every later
     * selection.
     */
    private Array<String> _uniqueEventsEncountered = new Array<String>();

    /**
     * The constructor calls reset while map is still null, so placeEvents places nothing here;
     * events are placed by a later reset once a map is set.
     */
    public Sim() {
        reset();

        // Expose Java functions to JavaScript.
        defineFunctionProperties(ScriptApi.exposedMethods, ScriptApi.class, DONTENUM);
        // Failures in class setup are only logged, so the Sim is still constructed, but its script
        // scope may lack some of these classes.
        try {
            // Map JavaScript objects to Java implementations.
            defineClass(this, Combatant.class);
            defineClass(this, PlayerCharacter.class);
            defineClass(this, Item.class);
            defineClass(this, Encounter.class);
            defineClass(this, LockedOption.class);
            // Chains PlayerCharacter's JS prototype to Combatant's, so script-side player
            // characters inherit every Combatant method and property.
            getClassPrototype(this, "PlayerCharacter").setPrototype(getClassPrototype(this, "Combatant"));

            RoadOfKings.instance.log(LogLevel.INFO, "Created script scope.");
        } catch (Throwable t) {
            RoadOfKings.instance.log(LogLevel.ERROR, "Error initializing script scope: " + t);
        }
    }

    /**
     * Loads Base.ini and then the difficulty's own file on top of it, reloads terrain types from
     * the file named by "terrainDB", and restores every hex and event weight to its default; map
     * and eventTable must already be set.
     */
    public void applyDifficulty(Difficulty diff) {
        difficulty = diff;
        config = new IniFile(RoadOfKings.instance.getAsset("data/config/Base.ini"));
        config.loadFile(RoadOfKings.instance.getAsset(diff.getPath()));

        // Load appropriate terrain info.
        TerrainType.loadTerrainTypes(RoadOfKings.instance.getAsset(config
                .getString("terrainDB")));

        // Calculate difficulty.
        fleeChance = config.getIntOrDefault("baseFleeChance", 17);
        baseRoutChance = config.getIntOrDefault("baseRoutChance", 50);

        // Reset hexes to their mutable defaults.
        for (Hex hex : (Iterable<Hex>) map) {
            hex.resetRuntime(this);
        }

        // Reset event weights.
        for (RandomEvent revt : eventTable.values()) {
            revt.reset();
        }
    }

    /**
     * Rhino uses this name as the JS class name of the top-level scope.
     */
    @Override
    public String getClassName() {
        return "global";
    }

    /**
     * Every call enters a Rhino Context on this thread and must be matched by Context.exit;
     * entries can nest, so newObject may be called while createPlayer still holds its own context.
     */
    public Context createContext() {
        Context cx = Context.enter();
        // Optimization level -1 makes Rhino interpret scripts rather than compile them to Java
        // bytecode, and 170 selects JavaScript 1.7.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(170);

        // Installs the standard JS globals, such as Object and Array, directly on this Sim so that
        // every script scope can reach them.
        cx.initStandardObjects(this);
        return cx;
    }

    /**
     * Replaces the shared table; an event whose path matches an earlier one overwrites it, so
     * later entries win.
     */
    public static void initEvents(Array<RandomEvent> events) {
        eventTable = new ObjectMap();
        for (RandomEvent revt : events) {
            eventTable.put(revt.getPath(), revt);
        }
    }

    /**
     * Returns null rather than an empty Array while initEvents has not yet been called.
     */
    public static Array getEventNames() {
        if (eventTable != null) {
            return eventTable.keys().toArray();
        }
        return null;
    }

    /**
     * Clears runtime tables and per-run fields, then places events again from the static table.
     * _gold is reset in createPlayer, and fields such as luckBonus, curHex and crossingRiver are
     * not touched here.
     */
    public void reset() {
        RoadOfKings.instance.log(LogLevel.INFO, "Sim reset.");
        _states.clear();
        _recurringEvents.clear();
        _placedEvents.clear();
        _customActions.clear();
        _uniqueEventsEncountered.clear();
        _scriptVars.clear();

        inventory = null;
        player = null;
        party = null;
        // Starting at -1 means the first advanceDay in startNewGame brings the day to 0.
        day = -1;
        lost = false;
        lostForciblySetByScript = false;
        combat = null;
        hadCombat = false;
        escaped = false;
        eventOccurred = false;
        canHunt = true;
        extraFood = 0;
        eventBonus = 0;
        movesPerDay = 1;
        movesToday = 0;
        deathSentence = null;

        placeEvents();
    }

    /**
     * Also publishes the map to scripts under the name "map"; a reset after this call is what lets
     * placeEvents use it.
     */
    public void setMap(HexMap map) {
        this.map = map;
        putProperty(this, "map", this.map);
    }

    /**
     * The order matters: difficulty first so that config exists for createPlayer, then the day
     * advance, then the start hex is chosen from the map and the cursor is moved onto it.
     */
    public void startNewGame(GameSettings settings) {
        applyDifficulty(settings.difficulty);

        // Create the player.
        createPlayer(settings.name);

        // Advance the day.
        RoadOfKings.instance.returnToMap();
        advanceDay();

        // Place the player.
        startingHex = map.selectPlayerStart();
        setCurrentHex(startingHex);
        RoadOfKings.instance.setCursorHex(curHex.getX(), curHex.getY());
    }

    /**
     * Builds the player through the script constructor so it is a real JS object, with the name,
     * combat skill, endurance, min and max damage taken from config and a final argument of 0,
     * then starts a one-member party and a new inventory.
     */
    private void createPlayer(String name) {
        RoadOfKings.instance.log(LogLevel.DEBUG, "Resetting party.");
        player = (PlayerCharacter) createContext().newObject(this, "PlayerCharacter", new Object[] {name,
                    config.getInt("playerCombatSkill"), config.getInt("playerEndurance"),
                    config.getInt("playerMinDamage"), config.getInt("playerMaxDamage"), 0});
        player.jsSet_iconName("player");
        RoadOfKings.instance.log(LogLevel.INFO, "Created Player Character: %s %d/%d",
                player.jsGet_name(), player.jsGet_curEndurance(), player.jsGet_maxEndurance());
        party = new Array<PlayerCharacter>();
        party.add(player);

        inventory = new Inventory(20);
        _gold = 0;
        int food = config.getIntOrDefault("food", 0);
        // Starting food is capped by what the inventory can carry: quantityCanCarry takes the
        // ration weight and the configured amount, and the smaller permitted quantity goes into
        // the item.
        if (food > 0) {
            Item item = (Item) newObject("Item", "Rations", Item.Archetype.FOOD);
            item.jsSet_quantity(inventory.quantityCanCarry(item.jsGet_weight(), food));
            inventory.addItem(item);
        }
        // Publishes the player, party and inventory to scripts; the party Array is passed through
        // javaToJS because it is not itself a Scriptable.
        putProperty(this, "player", player);
        putProperty(this, "party", Context.javaToJS(party, this));
        putProperty(this, "inventory", inventory);

        // Closes the context opened by createContext at the top of this method.
        Context.exit();
    }

    /**
     * Deals names without repeats until a pool runs out. With 3 first names and 2 epithets, the
     * first two calls use two different epithets; on the third call the epithet pool is reshuffled
     * while the name pool still holds its last index, so the two pools cycle on their own
     * schedules.
     */
    public String generateName() {
        // Generate shuffled arrays if necessary.
        if (_nameIndices.size < 1) {
            for (int i = 0; i < firstNames.length; ++i) {
                _nameIndices.add(i);
            }
            SeededRandom.shuffle(_nameIndices, false);
        }

        if (_epithetIndices.size < 1) {
            for (int i = 0; i < epithets.length; ++i) {
                _epithetIndices.add(i);
            }
            SeededRandom.shuffle(_epithetIndices, false);
        }

        // Pop one off each shuffled array.
        int fi = _nameIndices.pop();
        int ei = _epithetIndices.pop();
        return String.format("%s %s", firstNames[fi], epithets[ei]);
    }

    /**
     * Calls the named JS constructor in this scope with the given arguments, entering and leaving
     * a context of its own.
     */
    public Object newObject(String script, Object... args) {
        Context cx = createContext();
        Scriptable s = cx.newObject(this, script, args);
        Context.exit();
        return s;
    }

    public NativeArray newArray(Object[] args) {
        Context cx = createContext();
        Scriptable s = cx.newArray(this, args);
        Context.exit();
        return (NativeArray) s;
    }

    /**
     * Runs a new state at once unless a pop chain is unwinding; in that case the state waits on
     * the stack and resumeAfterState runs whatever is on top once the exiting state is done.
     */
    public void pushState(SimStep state) {
        _states.add(state);
        // More than 32 stacked states is treated as runaway recursion: the stack is logged and the
        // process exits with status -1.
        if (_states.size > 32) {
            RoadOfKings.instance.log(LogLevel.ERROR, "State stack overflow.");
            logStateStack(LogLevel.ERROR);
            System.exit(-1);
        }

        logStateStack(LogLevel.DEBUG);
        if (_popping) {
            // Set a flag to avoid calling pop.
            _pushDetected = true;
        } else {
            RoadOfKings.instance.log(LogLevel.INFO, "Entering state %s", state.toString());
            state.run();
            RoadOfKings.instance.showTip(state.toString(), (Actor) null);
        }
    }

    /**
     * Starts a pop chain: _pushDetected is cleared here so that resumeAfterState can tell whether
     * anything pushed during this chain.
     */
    public void popState() {
        _popping = true;
        _pushDetected = false;

        popCurrentState();
    }

    /**
     * Removes the top state and calls its onExit; a null Promise resumes at once, otherwise
     * resumption waits for the promise, with EventResultCallback registered on it and the exited
     * state passed along.
     */
    public void popCurrentState() {
        logStateStack(LogLevel.DEBUG);
        SimStep state = _states.pop();
        if (state != null) {
            // The halt state is put back rather than exited, and clearing _haltPopAt makes the
            // halt apply only once.
            if (state == _haltPopAt) {
                RoadOfKings.instance.log(LogLevel.DEBUG, "Halting pop at state %s", state.toString());
                _states.add(state);
                _haltPopAt = null;
                _popping = false;
                return;
            }
            RoadOfKings.instance.log(LogLevel.INFO, "Exiting state %s", state.toString());
            Promise promise = state.onExit();
            if (promise == null) {
                resumeAfterState(state, null);
            } else {
                promise.then(new EventResultCallback(this), state);
            }
        }
    }

    /**
     * Chooses what follows an exited state, in priority order: game over if the player or the
     * whole party is down, then any state pushed during the pop, then the exited state's next, and
     * failing all of these it pops again, so a chain of states without next unwinds down the
     * stack.
     */
    public void resumeAfterState(SimStep state, Object result) {
        // Handle player death.
        if (player != null && !(state instanceof GameOverAction)) {
            if (player.isDead() || isPartyDead()) {
                // _popping is cleared before the push so that pushState runs the GameOverAction at
                // once instead of deferring it.
                _popping = false;

                // With deathSentence null, a player named Aldo gets "Alas, Aldo has died."; with
                // deathSentence "slain by wolves." he gets "Alas, Aldo was slain by wolves.", and
                // the quest-ending sentence follows either way.
                String gameOverMsg =
                        (deathSentence == null ? String.format("Alas, %s has died.",
                                player.jsGet_name()) : String.format("Alas, %s was %s",
                                player.jsGet_name(), deathSentence))
                                + "  Unfortunately this means your quest is at an end.";
                pushState(new GameOverAction(this, false, gameOverMsg));
                return;
            }
        }

        // A push seen during the chain was only stacked, never run, so the current top of the
        // stack is started here; _pushDetected stays set until the next popState clears it.
        if (_pushDetected) {
            _popping = false;

            if (_states.size > 0) {
                SimStep next = _states.peek();
                RoadOfKings.instance.log(LogLevel.INFO, "Entering state %s", next.toString());
                next.run();
                RoadOfKings.instance.showTip(next.toString(), (Actor) null);
            }
        } else {
            // A chained next state replaces the exited one, and the pop chain ends there.
            if (state.next != null) {
                // Start the next state.
                _popping = false;
                pushState(state.next);
            } else {
                popCurrentState();
            }
        }
    }

    public boolean isTopState(SimStep state) {
        return _states.size > 0 && _states.peek() == state;
    }

    /**
     * Drops every state without calling onExit on any of them, then pushes the replacement, which
     * runs at once unless a pop chain is in progress.
     */
    public void replaceStates(SimStep state) {
        _states.clear();
        pushState(state);
    }

    /**
     * Only the top state is updated each frame; states below it wait until they are back on top.
     */
    public void updateStates(float delta) {
        if (_states.size > 0) {
            _states.peek().update(delta);
        }
        if (_crashRequested) {
            throw new RuntimeException("Debug crash requested by user.");
        }
    }

    /**
     * The scope property is written only when the hex actually changes, so repeated calls with the
     * same hex do nothing.
     */
    public void setCurrentHex(Hex hex) {
        if (hex != curHex) {
            curHex = hex;
            putProperty(this, "curHex", curHex);
        }
    }

    /**
     * With giveEvent, a CheckEvent for the new hex is set as the top state's next, so it runs when
     * that state exits instead of interrupting it; this expects a non-empty state stack.
     */
    public void moveToHex(Hex hex, boolean giveEvent) {
        setCurrentHex(hex);
        RoadOfKings.instance.setCursorHex(hex.getX(), hex.getY());
        if (giveEvent) {
            CheckEvent event = new CheckEvent(this, hex, null, false, true, false);
            SimStep currentState = _states.peek();
            currentState.next = event;
        }
    }

    /**
     * Clears every per-day flag and the day's move count, then publishes the new day to scripts
     * and notifies listeners.
     */
    public void advanceDay() {
        ++day;
        lost = false;
        lostForciblySetByScript = false;
        hadCombat = false;
        escaped = false;
        eventOccurred = false;
        canHunt = true;
        extraFood = 0;
        movesToday = 0;
        putProperty(this, "day", day);
        RoadOfKings.instance.onSimEvent(SimEvent.DAY_CHANGED);
    }

    /**
     * Crossing a river makes the flight end with the party lost and a resolved promise; otherwise
     * the party moves to a random neighbour and the returned promise comes from the hex-selection
     * UI.
     */
    public Promise flee() {
        escaped = true;
        Promise promise;
        if (crossingRiver) {
            lost = true;
            promise = Promise.resolvedWith(null);
        } else {
            Array<Direction> exits = new Array<Direction>();
            // A direction qualifies only if the neighbour exists, is land, and no river lies on
            // that edge; the code expects at least one such exit, and with 3 exits the index is
            // drawn from nextInRange(0, 2).
            for (Direction d : Direction.values()) {
                if (curHex.getNeighbor(d) != null && curHex.hasLandNeighbor(d)
                        && !curHex.hasRiver(d)) {
                    exits.add(d);
                }
            }

            Direction d = exits.get(SeededRandom.nextInRange(0, exits.size - 1));
            setCurrentHex(curHex.getNeighbor(d));
            promise = RoadOfKings.instance.selectHex(curHex.getX(), curHex.getY());
        }
        return promise;
    }

    private void logStateStack(LogLevel level) {
        RoadOfKings.instance.log(level, "State stack: ");
        for (SimStep state : _states) {
            RoadOfKings.instance.log(level, String.format("%s ", state.getClass().getSimpleName()));
        }
    }

    /**
     * Always hands back a Promise: a script result that is already a Promise is returned as is,
     * and any other value, null included, is wrapped in a resolved one.
     */
    public Promise runScriptFile(String scriptFile, Array<Pair<String, Object>> locals) {
        Promise result;
        try {
            // Lets the IOException handler below compile.
            if (false) {
                throw (IOException) null;
            }
            Object retval = runScript(scriptFile, locals);
            if (retval instanceof Promise) {
                result = (Promise) retval;
            } else {
                result = Promise.resolvedWith(retval);
            }
        } catch (IOException ex) {
            RoadOfKings.instance.log(LogLevel.ERROR, "Error reading file: %s", scriptFile);
            RoadOfKings.instance.log(LogLevel.ERROR, ex.toString());
            result = RoadOfKings.instance.showAlert(String.format("Error reading script file: %s",
                    scriptFile));
        }
        return result;
    }

    /**
     * Runs a script in a fresh scope whose prototype is this global and whose parent is null, so
     * top-level script variables stay in that scope while globals and Sim properties are still
     * reached through the prototype.
     */
    public Object runScript(String scriptFile, Array<Pair<String, Object>> locals) {
        RoadOfKings.instance.log(LogLevel.INFO, "Running script: %s", scriptFile);
        // The pause covers scope setup and script loading, which may compile the file on a cache
        // miss, and ends before the script itself executes.
        RoadOfKings.instance.beginPause();

        Context cx = createContext();
        Scriptable scope = cx.newObject(this);
        scope.setPrototype(this);
        scope.setParentScope(null);

        if (locals != null) {
            for (Pair<String, Object> binding : locals) {
                // Scriptable locals are stored as they are; any other value is first wrapped by
                // javaToJS so that scripts can use it as a JS object.
                if (binding.second instanceof ScriptableObject) {
                    scope.put(binding.first, this, binding.second);
                } else {
                    RoadOfKings.instance
                            .log(
                                    LogLevel.WARNING,
                                    "Local value %s is not a ScriptableObject, this may cause problems with the obfuscated build.",
                                    binding.first);
                    scope.put(binding.first, this, Context.javaToJS(binding.second, this));
                }
            }
        }

        Script script = getScript(scriptFile);

        RoadOfKings.instance.endPause();

        final Object result;
        try {
            // The context is exited in finally, so a script that throws does not leave this
            // thread's Rhino context entered.
            result = script.exec(cx, scope);
        } finally {
            Context.exit();
        }

        Object retval;
        // Wrapped Java objects are unwrapped back to Java for the caller, and a WrappedException
        // result is rethrown as a GdxRuntimeException around its cause.
        if (result instanceof Wrapper) {
            retval = ((Wrapper) result).unwrap();
        } else if (result instanceof WrappedException) {
            throw new GdxRuntimeException(((WrappedException) result).getWrappedException());
        } else {
            retval = result;
        }

        return retval;
    }

    /**
     * Normalizes a script name into a cache key: "events/camp" and "/events/camp.js" both become
     * "data/scripts/events/camp.js", while "data/scripts/x" only gains ".js".
     */
    private String toScriptPath(String scriptFile) {
        String res = scriptFile;
        if (!res.startsWith("data/scripts")) {
            if (res.startsWith("/")) {
                res = "data/scripts" + res;
            } else {
                res = "data/scripts/" + res;
            }
        }
        if (!res.endsWith(".js")) {
            res = res + ".js";
        }

        return res;
    }

    /**
     * Compiles one script file and stores it under a key that starts at "data/", so a handle whose
     * path carries an extra prefix still matches the keys that toScriptPath builds.
     */
    public void cacheScript(FileHandle scriptFile) {
        String scriptPath = scriptFile.path();
        int startIndex = scriptPath.indexOf("data/");
        // Only a "data/" found after the start is trimmed; a path already starting there, or
        // lacking it, is used as is.
        if (startIndex > 0) {
            scriptPath = scriptPath.substring(startIndex);
        }
        Context cx = createContext();

        try (Reader r = new InputStreamReader(scriptFile.read())) {
            // The path is given as the source name so that Rhino error messages name the script
            // file; the line numbering starts at 0.
            Script script = cx.compileReader(r, scriptPath, 0, null);

            _scriptCache.put(scriptPath, script);
            ++_cacheSize;
            RoadOfKings.instance.log(LogLevel.INFO, "Cached script: %s (cache size: %d)",
                    scriptPath, _cacheSize);
        } catch (IOException ex) {
            RoadOfKings.instance.log(LogLevel.WARNING, "Unable to cache script: %s", scriptPath);
        } finally {
            Context.exit();
        }
    }

    /**
     * Compiles on first use; later calls with any spelling that normalizes to the same key reuse
     * the cached Script.
     */
    public Script getScript(String scriptFile) {
        String key = toScriptPath(scriptFile);
        if (!_scriptCache.containsKey(key)) {
            cacheScript(RoadOfKings.instance.getAsset(key));
        }
        return (Script) _scriptCache.get(key);
    }

    /**
     * Places each event on a hex tagged for each of its placements, using the placement's count as
     * the fire percent and its enabled flag as remove-after-run. This needs both the static event
     * table and a map, and does nothing otherwise.
     */
    private void placeEvents() {
        if (eventTable != null && map != null) {
            for (RandomEvent revt : eventTable.values()) {
                // Place the event at a hex matching each of its placement tags.
                for (Placement pl : (Iterable<Placement>) revt.getPlacements()) {
                    Hex loc = map.findAnyHexWithTag(pl.tag);
                    // An unmatched tag only skips that placement, so a unique event can still land
                    // on its next placement's hex.
                    if (loc == null) {
                        RoadOfKings.instance.log(LogLevel.INFO, "Null hex found for event: %s",
                                revt.getPath());
                        continue;
                    }
                    addPlacedEvent(loc.getX(), loc.getY(), revt.getPath(), pl.count, pl.enabled);

                    // Only place unique events once.
                    if (revt.isUnique()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects each event that matches any of the given tags, except unique events already
     * encountered, and sums their weights for the weighted draw.
     */
    public String selectEventForTags(Set tags) {
        Array<RandomEvent> events = new Array<RandomEvent>();
        float maxWeight = 0;
        for (RandomEvent evt : eventTable.values()) {
            if (evt.matchesAnyTag(tags)) {
                // Exclude unique events we've already seen.
                if (evt.isUnique() && _uniqueEventsEncountered.contains(evt.getPath(), false)) {
                    continue;
                }

                events.add(evt);
                maxWeight += evt.getWeight();
            }
        }

        return pickWeightedEvent(events, maxWeight);
    }

    public String selectEvent(Array<? extends Set> tagSets) {
        return selectEventWithMax(tagSets, Integer.MAX_VALUE);
    }

    /**
     * Each tag set is checked against every event, so an event matching two of the sets is added
     * twice and its weight is counted twice, which doubles its chance. Events whose threshold
     * exceeds the given value are left out.
     */
    public String selectEventWithMax(Array<? extends Set> tagSets, int threshold) {
        Array<RandomEvent> events = new Array<RandomEvent>();
        float maxWeight = 0;
        for (RandomEvent evt : eventTable.values()) {
            for (Set tagSet : tagSets) {
                if (evt.matchesRequiredTags(tagSet) && evt.getThreshold() <= threshold) {
                    // Exclude unique events we've already seen.
                    if (evt.isUnique() && _uniqueEventsEncountered.contains(evt.getPath(), false)) {
                        continue;
                    }

                    events.add(evt);
                    maxWeight += evt.getWeight();
                }
            }
        }

        return pickWeightedEvent(events, maxWeight);
    }

    /**
     * Builds tag sets for the current hex: the action on its own, plus one set of {tag, action}
     * for each hex tag that is not a TerrainType name. For a hex whose tags are one terrain name
     * and PORT, the sets are {action} and {PORT, action}.
     */
    public String selectEventForHex(String action, int threshold) {
        Array<Set> tagSets = new Array<Set>();
        Set tagSet = new CopyOnWriteArraySet();
        tagSet.add(action);
        tagSets.add(tagSet);

        Set hexTags = new CopyOnWriteArraySet();
        curHex.collectTags(hexTags);
        for (String tag : (Set<String>) hexTags) {
            // TerrainType.valueOf throws for any tag that is not a terrain constant name, so only
            // non-terrain tags reach the catch block and get a set of their own.
            try {
                // Skip terrain types.
                TerrainType.valueOf(tag);
            } catch (IllegalArgumentException ex) {
                Set tags = new CopyOnWriteArraySet();
                tags.add(tag);
                tags.add(action);
                tagSets.add(tags);
            }
        }

        return selectEventWithMax(tagSets, threshold);
    }

    /**
     * Selects among events listed for this terrain's successful or failed hunt, depending on
     * success.
     */
    public String selectEventForTerrain(TerrainType terrain, boolean success) {
        Array<RandomEvent> events = new Array<RandomEvent>();
        float maxWeight = 0;
        for (RandomEvent evt : eventTable.values()) {
            if ((evt.isHuntSuccessTerrain(terrain) && success)
                    || (evt.isHuntFailureTerrain(terrain) && !success)) {
                // Exclude unique events we've already seen.
                if (evt.isUnique() && _uniqueEventsEncountered.contains(evt.getPath(), false)) {
                    continue;
                }

                events.add(evt);
                maxWeight += evt.getWeight();
            }
        }

        return pickWeightedEvent(events, maxWeight);
    }

    /**
     * Returns null when nothing qualifies; otherwise walks the sorted events, summing weights
     * until the sum exceeds a random point in [0, maxWeight). With weights 1 and 3, maxWeight is
     * 4; a choice of 2.0 gives sums of 1 and then 4, so the second event is picked.
     */
    private String pickWeightedEvent(Array<RandomEvent> events, float maxWeight) {
        String result = null;
        if (events.size >= 1) {
            RandomEvent event = null;

            float choice = SeededRandom.nextFloat() * maxWeight;
            float accum = 0;
            RoadOfKings.instance.log(LogLevel.DEBUG,
                    "Selecting script from %d possible events, max weight %f, choice: %f",
                    events.size, maxWeight, choice);

            // Sorting first makes the walk order independent of the hash order of eventTable, so
            // the same random draw picks the same event.
            events.sort();
            Iterator<RandomEvent> it = events.iterator();
            while (it.hasNext()) {
                event = it.next();
                accum += event.getWeight();
                if (accum > choice) {
                    break;
                }
            }

            // A unique event is recorded as soon as it is picked, so no later selection offers it
            // again.
            if (event.isUnique()) {
                _uniqueEventsEncountered.add(event.getPath());
            }

            result = event.getPath();
        }

        return result;
    }

    /**
     * Adding the same label twice on one hex replaces the script of the earlier entry.
     */
    public void addCustomAction(int x, int y, Object text, String scriptPath) {
        NullSafePair pt = new NullSafePair(x, y);

        if (!_customActions.containsKey(pt)) {
            _customActions.put(pt, new ObjectMap());
        }

        ((ObjectMap) _customActions.get(pt)).put(text, scriptPath);
    }

    /**
     * Removing a hex's last action leaves an empty map under its key; that hex is then still
     * written to saves, with no actions.
     */
    public void removeCustomAction(int x, int y, String text) {
        NullSafePair pt = new NullSafePair(x, y);

        if (_customActions.containsKey(pt)) {
            ((ObjectMap) _customActions.get(pt)).remove(text);
        }
    }

    public ObjectMap getCustomActions(int x, int y) {
        NullSafePair pt = new NullSafePair(x, y);

        return (ObjectMap) _customActions.get(pt);
    }

    /**
     * Fills actions with the labels offered on the current hex, placed-event locations first and
     * custom actions after, and fills scripts with each label's script path, so the caller can map
     * a chosen label back to a script.
     */
    public void collectActions(Array<Object> actions, ObjectMap scripts) {
        // Check for events and custom actions on the current tile.
        NullSafePair pt = new NullSafePair(curHex.getX(), curHex.getY());
        for (RandomEvent evt : eventTable.values()) {
            if (evt.hasLocation(pt)) {
                // Exclude unique events we've already seen.
                if (evt.isUnique() && _uniqueEventsEncountered.contains(evt.getPath(), false)) {
                    continue;
                }
                actions.add(evt.getLocation(pt));
                scripts.put(evt.getLocation(pt), evt.getPath());
            }
        }
        if (_customActions.containsKey(pt)) {
            for (ObjectMap.Entry e : (Iterable<ObjectMap.Entry>) ((ObjectMap) _customActions.get(pt))
                    .entries()) {
                actions.add(e.key);
                scripts.put(e.key, e.value);
            }
        }
    }

    /**
     * Stops at the first event with this path; a path of a non-unique event, or of no event,
     * changes nothing.
     */
    public void markEventEncountered(String scriptPath) {
        for (RandomEvent evt : eventTable.values()) {
            if (evt.getPath().equals(scriptPath)) {
                if (evt.isUnique()) {
                    _uniqueEventsEncountered.add(scriptPath);
                }
                break;
            }
        }
    }

    /**
     * Merges every FOOD item into one new rations item, removing the originals as it goes; the
     * rations are added back only if the total is above 0, but they are returned either way.
     */
    public Item consolidateFood() {
        Item rations = (Item) newObject("Item", Strings.get("RATIONS"), Item.Archetype.FOOD);
        rations.jsSet_quantity(0);

        Iterator<Item> it = inventory.itemIterator();
        while (it.hasNext()) {
            Item item = it.next();
            if (item.getArchetype() == Item.Archetype.FOOD) {
                rations.mergeFrom(item);
                it.remove();
            }
        }
        if (rations.jsGet_quantity() > 0) {
            inventory.addItem(rations);
        }

        return rations;
    }

    /**
     * With 5 rations, consumeFood(3) leaves 2 and returns true, while consumeFood(6) returns false
     * and takes none; in both cases the food has already been merged into one stack.
     */
    public boolean consumeFood(int amt) {
        boolean result = false;
        Item rations = consolidateFood();
        if (amt <= rations.jsGet_quantity()) {
            rations.jsSet_quantity(rations.jsGet_quantity() - amt);
            RoadOfKings.instance.onSimEvent(SimEvent.INVENTORY_CHANGED);
            result = true;
        }
        return result;
    }

    /**
     * No sign check is made, so a negative amount lowers the gold and can take it below zero.
     */
    public void addGold(int amt) {
        _gold += amt;
        RoadOfKings.instance.onSimEvent(SimEvent.GOLD_CHANGED);
    }

    /**
     * Spends nothing and sends no event when the gold falls short of the amount.
     */
    public boolean spendGold(int amt) {
        boolean result = false;
        if (_gold >= amt) {
            _gold -= amt;
            RoadOfKings.instance.onSimEvent(SimEvent.GOLD_CHANGED);
            result = true;
        }

        return result;
    }

    public int getGold() {
        return _gold;
    }

    /**
     * True only on a hex tagged "PORT" with at least goldRequired gold, which defaults to 500; the
     * gold is not spent here.
     */
    public boolean canTakeShip() {
        if (curHex.hasTag("PORT")) {
            int reqGold = config.getIntOrDefault("goldRequired", 500);
            if (getGold() >= reqGold) {
                return true;
            }
        }

        return false;
    }

    public void addPartyMember(PlayerCharacter pc) {
        RoadOfKings.instance.log(LogLevel.INFO, "Adding party member %s.", pc);
        party.add(pc);
        RoadOfKings.instance.onSimEvent(SimEvent.PARTY_MEMBER_ADDED, pc);
    }

    public void removePartyMember(PlayerCharacter pc) {
        RoadOfKings.instance.log(LogLevel.INFO, "Removing party member %s.", pc);
        // Removal matches by identity, so only this exact object is removed, not another member
        // that equals it.
        party.removeValue(pc, true);
        RoadOfKings.instance.onSimEvent(SimEvent.PARTY_MEMBER_REMOVED, pc);
    }

    public PlayerCharacter getPartyMemberByName(String name) {
        for (PlayerCharacter pc : party) {
            if (pc.jsGet_name().equals(name)) {
                return pc;
            }
        }

        return null;
    }

    public PlayerCharacter getPartyMemberById(int id) {
        for (PlayerCharacter pc : party) {
            if (pc.getId() == id) {
                return pc;
            }
        }

        return null;
    }

    /**
     * True when every member is unconscious or dead; an empty party also counts as dead.
     */
    public boolean isPartyDead() {
        for (PlayerCharacter pc : party) {
            if (!(pc.isUnconscious() || pc.isDead())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Does nothing but log a warning while a battle is still set; otherwise it pushes a
     * CombatRound, with any COMBAT-time recurring scripts placed in front so they run first and
     * chain into the round.
     */
    public void scheduleCombat(Combatant[] allies, Combatant[] enemies, boolean swapSides,
            boolean pursuing, boolean fleeable, OutcomeProvider outcomes) {
        if (combat != null) {
            RoadOfKings.instance.log(LogLevel.WARNING,
                    "Combat already exists when attempting to begin new combat.");
        } else {
            SimStep nextState =
                    new CombatRound(this, allies, enemies, swapSides, pursuing, fleeable, outcomes);
            SimStep peeked = getRecurringEventState(SimTime.COMBAT);
            if (peeked != null) {
                peeked.next = nextState;
                pushState(peeked);
            } else {
                pushState(nextState);
            }
        }
    }

    /**
     * With justSim the battle uses only the given allies; otherwise the whole party comes first,
     * followed by any extra allies.
     */
    public void startCombat(Combatant[] allies, Combatant[] enemies, boolean swapSides,
            boolean engaged, boolean justSim) {
        if (justSim) {
            combat = new Battle(allies, enemies, swapSides, engaged);
        } else {
            if (allies != null) {
                Array<Combatant> actualAllies = new Array<Combatant>(party);
                actualAllies.addAll(allies);
                combat = new Battle(actualAllies.toArray(Combatant.class), enemies, swapSides,
                        engaged);
            } else {
                combat =
                        new Battle(party.toArray(Combatant.class), enemies, swapSides, engaged);
            }
        }
        hadCombat = true;

        RoadOfKings.instance.openCombatView(combat.allies, combat.enemies);
    }

    public void endCombat() {
        combat = null;
    }

    /**
     * The same path can be added more than once, and it then runs once for each time it was added.
     */
    public void addRecurringEvent(SimTime time, String scriptPath) {
        Array<String> events;
        if (_recurringEvents.containsKey(time)) {
            events = (Array<String>) _recurringEvents.get(time);
        } else {
            events = new Array<String>();
            _recurringEvents.put(time, events);
        }

        events.add(scriptPath);
    }

    /**
     * Removes one copy of the path and drops the time entry once it is empty, so
     * getRecurringEventState then returns null for that time.
     */
    public void removeRecurringEvent(SimTime time, String scriptPath) {
        if (_recurringEvents.containsKey(time)) {
            Array<String> events = (Array<String>) _recurringEvents.get(time);
            events.removeValue(scriptPath, false);
            if (events.size < 1) {
                _recurringEvents.remove(time);
            }
        }
    }

    /**
     * Returns one ScriptAction holding every script for the time, in the order they were added, or
     * null when there are none or the "noevents" cheat is on.
     */
    public SimStep getRecurringEventState(SimTime time) {
        RoadOfKings.instance.log(LogLevel.DEBUG, "Checking for recurring events at time %s.",
                time.toString());
        SimStep result = null;

        if (!isCheatEnabled("noevents")) {
            Array<String> events = (Array<String>) _recurringEvents.get(time);
            if (events != null) {
                RoadOfKings.instance.log(LogLevel.DEBUG,
                        "Running %d recurring events at time %s.", events.size, time.toString());
                result = new ScriptAction(this, events.toArray(String.class));
            }
        }

        return result;
    }

    /**
     * percent becomes the EventParams amount and once becomes its enabled flag, which
     * pollPlacedEvent treats as remove-after-firing and writeSave writes as "removeAfterRun".
     */
    public void addPlacedEvent(int x, int y, String scriptPath, int percent, boolean once) {
        NullSafePair pt = new NullSafePair(x, y);

        Array<EventParams> events;
        if (_placedEvents.containsKey(pt)) {
            events = (Array<EventParams>) _placedEvents.get(pt);
        } else {
            events = new Array<EventParams>();
            _placedEvents.put(pt, events);
        }

        events.add(new EventParams(this, scriptPath, percent, once));
    }

    /**
     * Removes only the first entry whose name matches, null included, and drops the hex entry once
     * it is empty.
     */
    public void removePlacedEvent(int x, int y, String scriptPath) {
        NullSafePair pt = new NullSafePair(x, y);

        if (_placedEvents.containsKey(pt)) {
            Array<EventParams> events = (Array<EventParams>) _placedEvents.get(pt);
            for (EventParams ep : events) {
                if (ep.name == scriptPath || (ep.name != null && ep.name.equals(scriptPath))) {
                    events.removeValue(ep, true);
                    break;
                }
            }
            if (events.size < 1) {
                _placedEvents.remove(pt);
            }
        }
    }

    /**
     * A forced event takes priority and is consumed once. Otherwise each placed event on the hex
     * rolls in order, and the first whose roll is at most its amount fires: a roll of 25 fires an
     * amount of 30 but not an amount of 20, and later events on the hex are not rolled.
     */
    public String pollPlacedEvent(int x, int y) {
        String scriptFile = null;

        if (_forcedNextEvent != null) {
            scriptFile = _forcedNextEvent.name;
            _forcedNextEvent = null;

            RoadOfKings.instance.log(LogLevel.INFO, "Forcing queued event: %s", scriptFile);
        } else {
            NullSafePair pt = new NullSafePair(x, y);
            Array<EventParams> events = (Array<EventParams>) _placedEvents.get(pt);
            if (events != null) {
                for (EventParams ep : events) {
                    if (SeededRandom.nextInRange(1, 100) <= ep.amount) {
                        // Only remove-after-run events are taken off here; others stay and can
                        // fire on a later visit.
                        if (ep.enabled) {
                            events.removeValue(ep, true);
                        }
                        scriptFile = ep.name;
                        break;
                    }
                }
            }
        }

        return scriptFile;
    }

    /**
     * Offers the items usable at the given time by name; items sharing a name collapse into one
     * choice, and the last of them listed is the one kept.
     */
    public Promise chooseInventoryItem(SimTime usage) {
        Array<Item> _usableItems = inventory.getItemsUsableDuring(usage);
        ObjectMap<String, Item> _usableItemMap = new ObjectMap<String, Item>();
        for (Item item : _usableItems) {
            _usableItemMap.put(item.jsGet_name(), item);
        }

        Promise promise =
                RoadOfKings.instance.showOptions(Strings.get("CHOOSE_ITEM"), _usableItemMap
                        .keys().toArray().toArray(String.class));
        promise.then(new ItemUseCallback(this), this, _usableItemMap);

        return promise;
    }

    public void setScriptVar(String key, Object value) {
        _scriptVars.put(key, value);
    }

    public Object getScriptVar(String key, Object defaultValue) {
        if (_scriptVars.containsKey(key)) {
            return _scriptVars.get(key);
        } else {
            return defaultValue;
        }
    }

    public void removeScriptVar(String key) {
        _scriptVars.remove(key);
    }

    /**
     * The path is normalized first so that callers may pass short script names; the event must
     * exist in the table.
     */
    public void setEventWeight(String path, float weight) {
        path = toScriptPath(path);
        RandomEvent event = (RandomEvent) eventTable.get(path);
        event.setWeight(weight);
    }

    public void resetEvent(String path) {
        path = toScriptPath(path);
        RandomEvent event = (RandomEvent) eventTable.get(path);
        event.resetWeight();
    }

    /**
     * Splits "gold 100" into the name "gold" and the argument "100", then calls the public method
     * cheat_gold(String) through reflection. With no such method, the whole command text, argument
     * included, is toggled as a flag.
     */
    public Object runCheat(String command) {
        Object result = null;

        // Split the argument from the cheat name.
        String arg = "";
        String name;
        if (command.contains(" ")) {
            String[] parts = command.split(" ", 2);
            name = parts[0];
            arg = parts[1];
        } else {
            name = command;
        }

        // Find any functions corresponding to the cheat name.
        Class c = this.getClass();
        try {
            result = c.getMethod("cheat_" + name, String.class).invoke(this, arg);
        } catch (NoSuchMethodException ex) {
            // Flags such as "noevents" are just names stored in enabledCheats and checked
            // elsewhere with isCheatEnabled.
            toggleCheat(command);
        } catch (InvocationTargetException ex) {
            RoadOfKings.instance.log(LogLevel.WARNING, "Unable to process cheat: %s", command);
            throw new GdxRuntimeException(ex.getTargetException());
        } catch (IllegalAccessException ex) {
            RoadOfKings.instance.log(LogLevel.WARNING, "Unable to process cheat: %s", command);
            RoadOfKings.instance.logError(ex);
        }

        return result;
    }

    /**
     * Returns the new state: true after turning the flag on, false after turning it off.
     */
    public boolean toggleCheat(String name) {
        boolean enabled = false;
        if (enabledCheats.contains(name)) {
            enabledCheats.remove(name);
            RoadOfKings.instance.log(LogLevel.INFO, "Cheat \"%s\" disabled.", name);
        } else {
            enabledCheats.add(name);
            enabled = true;
            RoadOfKings.instance.log(LogLevel.INFO, "Cheat \"%s\" enabled.", name);
        }

        return enabled;
    }

    public static boolean isCheatEnabled(String name) {
        return enabledCheats.contains(name);
    }

    /**
     * readSave rejects a save with a higher version and accepts this version or any lower one.
     */
    final static int SAVE_FILE_VERSION = 2;

    /**
     * Writes the full runtime state as child elements of the current XML element, in the layout
     * that readSave expects; hexes and event weights are written only where they differ from
     * defaults, and party, map and eventTable must not be null.
     */
    public XmlWriter writeSave(XmlWriter xml) throws IOException {
        xml.element("version").text(SAVE_FILE_VERSION).pop();

        xml.element("difficulty").text(difficulty.toString()).pop();
        if (startingHex != null) {
            XmlWriter section = xml.element("startingHex");
            section.attribute("x", startingHex.getX());
            section.attribute("y", startingHex.getY());
            section.pop();
        }
        if (curHex != null) {
            XmlWriter section = xml.element("curHex");
            section.attribute("x", curHex.getX());
            section.attribute("y", curHex.getY());
            section.pop();
        }

        if (player != null) {
            player.writeXml(xml.element("player")).pop();
        }
        XmlWriter section = xml.element("party");
        // The player has an element of its own, so only the other members are listed under party.
        for (PlayerCharacter pc : party) {
            if (pc != player) {
                pc.writeXml(section.element("character")).pop();
            }
        }
        section.pop();

        if (inventory != null) {
            inventory.writeItems(xml.element("inventory")).pop();
        }

        section = xml.element("customActions");
        for (NullSafePair pt : (Iterable<NullSafePair>) _customActions.keys()) {
            XmlWriter pl = section.element("location");
            pl.attribute("x", pt.first);
            pl.attribute("y", pt.second);

            for (ObjectMap.Entry e : (Iterable<ObjectMap.Entry>) ((ObjectMap) _customActions.get(pt)).entries()) {
                XmlWriter cact = pl.element("action");
                cact.attribute("name", e.key);
                cact.attribute("script", e.value);
                // Locked actions also store the lock id, so readSave can rebuild them as
                // LockedOption rather than plain text.
                if (e.key instanceof LockedOption) {
                    cact.attribute("lock", ((LockedOption) e.key).jsGet_lockId());
                }
                cact.pop();
            }
            pl.pop();
        }
        section.pop();

        section = xml.element("placedEvents");
        for (NullSafePair pt : (Iterable<NullSafePair>) _placedEvents.keys()) {
            XmlWriter pl = section.element("location");
            pl.attribute("x", pt.first);
            pl.attribute("y", pt.second);

            for (EventParams ep : (Iterable<EventParams>)
                    (Array<EventParams>) _placedEvents.get(pt)) {
                XmlWriter plevt = pl.element("event");
                plevt.attribute("script", ep.name);
                plevt.attribute("percent", ep.amount);
                plevt.attribute("removeAfterRun", ep.enabled);
                plevt.pop();
            }
            pl.pop();
        }
        section.pop();

        section = xml.element("uniqueEventsEncountered");
        for (String name : (Iterable<String>) _uniqueEventsEncountered) {
            section.element("event").text(name).pop();
        }
        section.pop();

        section = xml.element("recurringEvents");
        for (ObjectMap.Entry<SimTime, Array<String>> e : (Iterable<ObjectMap.Entry<SimTime, Array<String>>>)
                _recurringEvents.entries()) {
            XmlWriter evt = section.element("time");
            // The time is written as its enum name, which readSave turns back with
            // SimTime.valueOf.
            evt.text(e.key);

            for (String script : e.value) {
                evt.element("script").text(script).pop();
            }

            evt.pop();
        }
        section.pop();

        // Write script variables.
        section = xml.element("scriptVars");
        for (ObjectMap.Entry<String, Object> var : (Iterable<ObjectMap.Entry<String, Object>>) _scriptVars.entries()) {
            XmlWriter elem = section.element("var");
            elem.attribute("name", var.key);

            // Need to store the data type too.
            Object val = var.value;
            // Only Integer and Boolean keep their type; any other value is written as text and
            // comes back as a String, so a Double 1.5 returns as "1.5".
            if (val instanceof Integer) {
                elem.attribute("type", "int");
            } else if (val instanceof Boolean) {
                elem.attribute("type", "boolean");
            } else {
                elem.attribute("type", "string");
            }
            elem.text(val);

            elem.pop();
        }
        section.pop();

        // Write information about any hexes which have unique runtime state.
        section = xml.element("hexes");
        for (Hex hex : (Iterable<Hex>) map) {
            if (hex.hasRuntimeChanges(this)) {
                XmlWriter child = section.element("hex");
                child.attribute("x", hex.getX());
                child.attribute("y", hex.getY());
                hex.writeRuntimeState(child);
                child.pop();
            }
        }
        section.pop();

        // Save customized event weights.
        section = xml.element("eventTable");
        for (RandomEvent revt : eventTable.values()) {
            if (revt.hasCustomWeight()) {
                XmlWriter child = section.element("entry");
                child.attribute("path", revt.getPath());
                revt.saveWeight(child);
                child.pop();
            }
        }
        section.pop();

        xml.element("day").text(day).pop();
        xml.element("gold").text(_gold).pop();
        xml.element("fleeChance").text(fleeChance).pop();
        xml.element("lostBonus").text(lostBonus).pop();
        xml.element("extraFood").text(extraFood).pop();
        xml.element("eventBonus").text(eventBonus).pop();
        xml.element("movesPerDay").text(movesPerDay).pop();
        xml.element("movesToday").text(movesToday).pop();
        xml.element("luckBonus").text(luckBonus).pop();
        xml.element("restHealingBonus").text(restHealingBonus).pop();
        xml.element("lost").text(lost).pop();
        xml.element("lostForciblySetByScript").text(lostForciblySetByScript).pop();
        xml.element("crossingRiver").text(crossingRiver).pop();
        xml.element("hadCombat").text(hadCombat).pop();
        xml.element("escaped").text(escaped).pop();
        xml.element("eventOccurred").text(eventOccurred).pop();
        xml.element("canHunt").text(canHunt).pop();
        xml.element("desertFoodPenalty").text(desertFoodPenalty).pop();
        // A null deathSentence is left out rather than written as the text "null".
        if (deathSentence != null) {
            xml.element("deathSentence").text(deathSentence).pop();
        }

        return xml;
    }

    /**
     * Rebuilds a Sim from a save: reset and applyDifficulty restore defaults, an empty player is
     * created and then filled from XML, and each saved table replaces its live copy. The map must
     * already be set, because hexes are looked up by coordinates.
     */
    public void readSave(XmlReader.Element root) {
        reset();

        int version = root.getInt("version");
        if (version > SAVE_FILE_VERSION) {
            throw new RuntimeException("Unexpected save game file version: " + version);
        }

        // The difficulty text is the display name written by writeSave; fromString throws on an
        // unknown name, which aborts the load.
        applyDifficulty(Difficulty.fromString(root.get("difficulty")));

        // Create the player object, but leave him blank.
        createPlayer("");

        XmlReader.Element node = root.getChildByName("startingHex");
        if (node != null) {
            startingHex = map.getHex(node.getInt("x"), node.getInt("y"));
        }

        node = root.getChildByName("curHex");
        if (node != null) {
            setCurrentHex(map.getHex(node.getInt("x"), node.getInt("y")));
        }

        node = root.getChildByName("player");
        if (node != null) {
            player.readXml(node);
        }

        // Rebuilds the party with the player always first, matching writeSave, which left the
        // player out of this list.
        party.clear();
        party.add(player);
        XmlReader.Element members = root.getChildByName("party");
        for (XmlReader.Element child : members.getChildrenByName("character")) {
            PlayerCharacter pc = (PlayerCharacter) newObject("PlayerCharacter");
            pc.readXml(child);
            party.add(pc);
        }

        XmlReader.Element items = root.getChildByName("inventory");
        if (items != null) {
            inventory.readItems(items);
        }

        _customActions.clear();
        XmlReader.Element actions = root.getChildByName("customActions");
        if (actions != null) {
            for (XmlReader.Element cact : actions.getChildrenByName("location")) {
                int x = cact.getIntAttribute("x");
                int y = cact.getIntAttribute("y");
                ObjectMap customActions = new ObjectMap();

                for (XmlReader.Element child : cact.getChildrenByName("action")) {
                    String text = child.getAttribute("name");
                    // The lock attribute is optional; when present, the label is rebuilt as a
                    // LockedOption so that the lock survives the save.
                    String lock = child.getAttribute("lock", null);
                    customActions.put(lock != null ? new LockedOption(text, lock) : text,
                            child.getAttribute("script"));
                }

                _customActions.put(new NullSafePair(x, y), customActions);
            }
        }

        _placedEvents.clear();
        XmlReader.Element events = root.getChildByName("placedEvents");
        if (events != null) {
            for (XmlReader.Element pl : events.getChildrenByName("location")) {
                int x = pl.getIntAttribute("x");
                int y = pl.getIntAttribute("y");
                Array<EventParams> eventParams = new Array<EventParams>();

                for (XmlReader.Element child : pl.getChildrenByName("event")) {
                    String script = child.getAttribute("script");
                    int percent = child.getIntAttribute("percent");
                    boolean removeAfterRun = child.getBooleanAttribute("removeAfterRun");
                    eventParams.add(new EventParams(this, script, percent, removeAfterRun));
                }

                _placedEvents.put(new NullSafePair(x, y), eventParams);
            }
        }

        _uniqueEventsEncountered.clear();
        XmlReader.Element uniqueEvents = root.getChildByName("uniqueEventsEncountered");
        if (uniqueEvents != null) {
            for (XmlReader.Element evt : uniqueEvents.getChildrenByName("event")) {
                _uniqueEventsEncountered.add(evt.getText());
            }
        }

        _recurringEvents.clear();
        XmlReader.Element recurringEvents = root.getChildByName("recurringEvents");
        if (recurringEvents != null) {
            for (XmlReader.Element evt : recurringEvents.getChildrenByName("time")) {
                // SimTime.valueOf throws for a name that is not a constant, which aborts the load.
                SimTime time = SimTime.valueOf(evt.getText());
                Array<String> triggers = new Array<String>();

                for (XmlReader.Element child : evt.getChildrenByName("script")) {
                    triggers.add(child.getText());
                }

                _recurringEvents.put(time, triggers);
            }
        }

        _scriptVars.clear();
        XmlReader.Element scriptVars = root.getChildByName("scriptVars");
        if (scriptVars != null) {
            for (XmlReader.Element child : scriptVars.getChildrenByName("var")) {
                String name = child.getAttribute("name");
                String type = child.getAttribute("type");
                String value = child.getText();

                // Entries with any type other than int, boolean or string are skipped.
                if ("int".equals(type)) {
                    _scriptVars.put(name, Integer.parseInt(value));
                } else if ("boolean".equals(type)) {
                    _scriptVars.put(name, Boolean.parseBoolean(value));
                } else if ("string".equals(type)) {
                    _scriptVars.put(name, value);
                }
            }
        }

        XmlReader.Element hexes = root.getChildByName("hexes");
        if (hexes != null) {
            for (XmlReader.Element child : hexes.getChildrenByName("hex")) {
                int x = child.getInt("x");
                int y = child.getInt("y");
                // Only hexes that had runtime changes were written; all the others keep the
                // defaults restored by applyDifficulty.
                map.getHex(x, y).readRuntimeState(child);
            }
        }

        XmlReader.Element eventTable = root.getChildByName("eventTable");
        if (eventTable != null) {
            for (XmlReader.Element entry : eventTable.getChildrenByName("entry")) {
                String path = entry.getAttribute("path");
                // The local variable eventTable hides the static field here, so the field is named
                // through the class; the saved path must still be in the table.
                RandomEvent revt = (RandomEvent) Sim.eventTable.get(path);
                revt.loadWeight(entry);
            }
        }

        // All of these elements but deathSentence must be present. baseRoutChance isn't saved; it
        // comes from the difficulty config.
        day = root.getInt("day");
        _gold = root.getInt("gold");
        fleeChance = root.getInt("fleeChance");
        lostBonus = root.getInt("lostBonus");
        extraFood = root.getInt("extraFood");
        eventBonus = root.getInt("eventBonus");
        movesPerDay = root.getInt("movesPerDay");
        movesToday = root.getInt("movesToday");
        luckBonus = root.getInt("luckBonus");
        restHealingBonus = root.getInt("restHealingBonus");
        lost = root.getBoolean("lost");
        lostForciblySetByScript = root.getBoolean("lostForciblySetByScript");
        crossingRiver = root.getBoolean("crossingRiver");
        hadCombat = root.getBoolean("hadCombat");
        escaped = root.getBoolean("escaped");
        eventOccurred = root.getBoolean("eventOccurred");
        canHunt = root.getBoolean("canHunt");
        desertFoodPenalty = root.getBoolean("desertFoodPenalty");
        deathSentence = root.get("deathSentence", null);

    }
}
