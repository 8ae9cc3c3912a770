/*
 * Holds a name, an amount and an enabled flag, tied to a Sim.
 */
package com.pridevex.roadofkings.sim;

class EventParams {
	final Sim sim;
	public String name;
	public int amount;
	public boolean enabled;

	public EventParams(Sim sim, String name, int amount, boolean enabled) {
		this.sim = sim;
		this.name = name;
		this.amount = amount;
		this.enabled = enabled;
	}
}
