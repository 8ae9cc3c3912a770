/*
 * Builds the promise for an outcome from death, hunger and being lost.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Promise;

public interface OutcomeProvider {
	Promise createOutcome(boolean dead, boolean hungry, boolean lost);
}
