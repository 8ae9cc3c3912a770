/*
 * Runs after an options popup closes. It scans the options it is given, in order, and returns the
 * one that matches the answer.
 */
package com.pridevex.roadofkings.sim.script;

import com.pridevex.roadofkings.util.Callback;

/**
 * Maps the answer of an options popup back to the script's option object. Live the popup answers
 * with the object itself; a replay answers with its text, so the match is by toString.
 */
public class OptionCallback implements Callback {

	@Override
	public Object call(Object result, Object... options) {
		for (Object option : options) {
			// The first match wins, so when two options have the same text the earlier one is
			// always returned.
			if (result != null && option.toString().equals(result.toString())) {
				return option;
			}
		}
		// A null answer, or one that matches no option, is returned as it is.
		return result;
	}
}
