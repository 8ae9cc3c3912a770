/*
 * Adapts a script Function to the game's Callback and OutcomeProvider interfaces. Each call gets a
 * context from the sim, calls the function with scope as both scope and this object, then calls
 * Context.exit. As a callback it can put thisArg in front of the arguments. As an outcome provider
 * it passes the three outcome flags first, then any arguments set with setArgs, and always returns
 * a Promise.
 */
package com.pridevex.roadofkings.sim.script;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.OutcomeProvider;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class ScriptCallback implements Callback, OutcomeProvider {

	private Scriptable scope;
	private Function function;
	private boolean prependThis;
	private Object[] extraArgs;
	
	public ScriptCallback(Scriptable scope, Function function, boolean prependThis) {
		super();
		this.scope = scope;
		this.function = function;
		this.prependThis = prependThis;
	}

	/**
	 * Only createOutcome reads these arguments; call ignores them.
	 */
	public void setArgs(Object[] args) {
		extraArgs = args;
	}
	
	public Object call(Object thisArg, Object... args) {
		Object[] allArgs;
		// With prependThis set, the arguments (a, b) become (thisArg, a, b); otherwise the
		// function gets a copy of (a, b).
		if (prependThis) {
			allArgs = new Object[args.length+1];
			allArgs[0] = thisArg;
			System.arraycopy(args, 0, allArgs, 1, args.length);
		}
		else {
			allArgs = new Object[args.length];
			System.arraycopy(args, 0, allArgs, 0, args.length);
		}
		Context ctx = RoadOfKings.instance.sim.createContext();
		Object result = function.call(ctx, scope, scope, allArgs);
		Context.exit();
		return result;
	}

	public Promise createOutcome(boolean failed, boolean partialSuccess, boolean success) {
		Object[] allArgs;
		if (extraArgs != null) {
			// The flags always fill the first three slots. For example, extraArgs [x] gives
			// (failed, partialSuccess, success, x).
			allArgs = new Object[extraArgs.length+3];
			allArgs[0] = failed;
			allArgs[1] = partialSuccess;
			allArgs[2] = success;
			System.arraycopy(extraArgs,  0, allArgs, 3, extraArgs.length);
		}
		else {
			allArgs = new Object[] { failed, partialSuccess, success };
		}
		Context ctx = RoadOfKings.instance.sim.createContext();
		Object result = function.call(ctx, scope, scope, allArgs);
		Context.exit();
		// The result is unwrapped first, so a Java Promise returned through a script wrapper is
		// recognised. Any other result is wrapped in an already resolved Promise.
		if (result instanceof Wrapper) 
			result = ((Wrapper) result).unwrap();
			
		if (result instanceof Promise) 
			return (Promise)result;
		else 
			return Promise.resolvedWith(result);
	}

}
