/*
 * Caches the script for each of Sim's event names, at most one script per step call, so loading
 * spreads over many frames. The list is fetched on the first step that finds one, then popped
 * until it is empty. Each popped path is loaded as an asset and passed to the sim's cacheScript.
 */
package com.pridevex.roadofkings.loaders;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.Sim;

/**
 * ScriptCacheLoader caches each script file listed by Sim's event names, one file per step.
 */
public class ScriptCacheLoader extends AbstractLoader {
	
	private Array pendingScripts;
	private boolean cached;

	public ScriptCacheLoader(float weight) {
		super(weight);
	}

	@Override
	public boolean step() {
		boolean finished = false;
		
		if (!cached) {
	        if (pendingScripts == null) {
	            pendingScripts = Sim.getEventNames();
	            // Event names are not available yet. Report unfinished and fetch them again on the
	            // next step.
	            if (pendingScripts == null) {
	            	return finished;
	            }
	        }
	        
	        // An empty list reports finished, both on a first fetch that finds no names and on any
	        // step after the last pop.
	        if (pendingScripts.size < 1) {
	            finished = true;
	            
	        } else {
	            // Pops from the end, so scripts are cached in reverse list order.
	            String path = (String) pendingScripts.pop();
	            RoadOfKings.instance.sim.cacheScript(RoadOfKings.instance.getAsset(path));
	            
	            // Reports finished on the same step as the last pop, instead of spending one more
	            // step on an empty list.
	            if (pendingScripts.size < 1) {
	                finished = true;
	            }
	        }
		}

		return finished;
	}

	@Override
	public void finish() {
	}
	
    public void restart() {
    	this.cached = false;
    }

}
