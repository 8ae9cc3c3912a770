/*
 * Holds an enabled flag, initially false, tied to one Battle.
 */
package com.pridevex.roadofkings.sim;

class Toggle {
	final Battle owner;
	
	public boolean enabled;
	
	Toggle(Battle owner) {
		this.owner = owner;
		this.enabled = false;
	}
}
