/*
 * Drives a combat encounter through a named script object that provides onNewCombat, getText,
 * canRun and run. Each method gets a context from the sim and calls the matching script function.
 * The arguments are the acting combatant, a target for run only, and the ally and enemy arrays
 * converted with Context.javaToJS against the script object. The script results are cast to the
 * Java type each caller expects.
 */
package com.pridevex.roadofkings.sim.script;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Combatant;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

public class ScriptedCombat {

	private String name;
	private ScriptableObject script;
	
	public ScriptedCombat(String name, ScriptableObject script) {
		this.name = name;
		this.script = script;
	}
	
	public String getName() {
		return name;
	}

	public void notifyNewCombat(Combatant thisArg, Array<Combatant> allies, Array<Combatant> enemies) {
		// run script
		Context ctx = RoadOfKings.instance.sim.createContext();
		ScriptableObject.callMethod(ctx, script, "onNewCombat", new Object[] { thisArg, Context.javaToJS(allies, script), Context.javaToJS(enemies, script) });
	}
	
	public String describeCombat(Combatant thisArg, Array<Combatant> allies, Array<Combatant> enemies) {
		// run script
		Context ctx = RoadOfKings.instance.sim.createContext();
		// The cast requires getText to return a string.
		return (String)ScriptableObject.callMethod(ctx, script, "getText", new Object[] { thisArg, Context.javaToJS(allies, script), Context.javaToJS(enemies, script) });
	}

	public boolean canRunFrom(Combatant thisArg, Array<Combatant> allies, Array<Combatant> enemies) {
		// run script
		Context ctx = RoadOfKings.instance.sim.createContext();
		// The result is cast to Boolean and auto-unboxed, so a null or non-boolean return throws
		// NullPointerException or ClassCastException.
		return (Boolean)ScriptableObject.callMethod(ctx, script, "canRun", new Object[] { thisArg, Context.javaToJS(allies, script), Context.javaToJS(enemies, script) });
	}

	public Object runCombatScript(Combatant thisArg, Combatant target, Array<Combatant> allies, Array<Combatant> enemies) {
		// run script
		Context ctx = RoadOfKings.instance.sim.createContext();
		Object result = ScriptableObject.callMethod(ctx, script, "run", new Object[] { thisArg, target, Context.javaToJS(allies, script), Context.javaToJS(enemies, script) });
		// Wrapped Java objects come back unwrapped, and a script array becomes Object[]. For
		// example, a script result [a, b] is returned as Object[]{a, b}, and any other value is
		// returned as it is.
		if (result instanceof Wrapper) 
			result = ((Wrapper) result).unwrap(); 
		if (result instanceof NativeArray) 
			result = ((NativeArray) result).toArray();
		return result;
	}
	
}
