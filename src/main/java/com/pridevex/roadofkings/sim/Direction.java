/*
 * Lists the six edge directions of a hex cell, each paired with a readable name for display.
 */
package com.pridevex.roadofkings.sim;

/**
 * Defining directions in hex lines
 *
 */
public enum Direction {
	N ("North"),
	NE ("North East"),
	SE ("South East"),
	S("South"),
	SW ("South West"),
	NW ("North West");
	
	public final String humanReadable;
	
	Direction(String humanReadable) {
		this.humanReadable = humanReadable;
	}
}
