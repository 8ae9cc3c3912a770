/*
 * Records one tag, count and enabled flag for its owning RandomEvent.
 */
package com.pridevex.roadofkings.sim;

public class Placement {
	public String tag;
	public int count;
	public boolean enabled;
	final RandomEvent event;
	
	public Placement(RandomEvent ev) {
		event = ev;
	}
}
