package com.pridevex.roadofkings.sim.actions;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.SimStep;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Pair;
import com.pridevex.roadofkings.util.Promise;

/**
 * Run one or more scripts.
 */
public class ScriptAction extends SimStep implements Callback {
    /**
     * Name/value pairs that are passed to every script in the queue.
     */
    private Array scriptParameters;
    private Array pendingScripts;

    /**
     * Constructor requires that at least one script name be provided -- that there be
     * at least one script to run. 
     *
     * @param sim
     * @param scriptName
     */
    public ScriptAction(Sim sim, String... scriptName) {
        // At least one name is required: run() takes the head of the queue, and libgdx
        // Array.removeIndex throws on an empty array.
        super(sim);
        pendingScripts = new Array();

        for(int i = 0; i < scriptName.length; i++) {
            pendingScripts.add(scriptName[i]);
        }

        this.scriptParameters = new Array();
    }

    @Override
    public String toString() {
        return "RunScript";
    }

    /**
     * Add a parameter to be passed to the scripts. Use this if you need to provide
     * additional information for the script, such as a dialog title.
     * 
     * @param name
     * @param value
     */
    public void addParameter(String name, Object value) {
        scriptParameters.add(new Pair(name, value));
    }

    @Override
    public void run() {
        runNextScript();
    }

    /**
     * Called when each script's promise resolves. It either starts the next script or ends the
     * step.
     */
    @Override
    public Object call(Object value, Object... params) {
        Promise p;

        if(pendingScripts.size < 1) {
            // The step is popped only if canRun() is true once the queue is empty.
            if(canRun()) {
                // if there are no more scripts that need to be run, we're done
                sim.popState();
            }
            p = null;
        }
        else {
            // run another one
            p = runNextScript();
        }
        return p;
    }

    /**
     * Retrieve the next script file name from the head of the queue of
     * scripts to be executed, and start that script.
     *
     * @return promise for the running script
     */
    private Promise runNextScript() {
        // Scripts run in the order given to the constructor.
        String script = (String) pendingScripts.removeIndex(0);
        Promise p = sim.runScriptFile(script, scriptParameters);
        // Each finished script calls back into call(), which chains to the next one.
        p.then(this);

        return p;
    }

    @Override
    public Promise onExit() {
        return null;
    }
}
