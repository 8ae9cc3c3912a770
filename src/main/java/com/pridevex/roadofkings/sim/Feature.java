/*
 * Kinds of site a hex can hold; hexes also record each one as a tag by name.
 */
package com.pridevex.roadofkings.sim;

public enum Feature {
	TOWN, TEMPLE, RUINS, OASIS, CASTLE
}
