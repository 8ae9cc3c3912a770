/*
 * Returns true only when the answer exactly equals the localized YES string; null gives false.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class YesAnswerMatcher implements Callback {
    final RoadOfKings game;

	YesAnswerMatcher(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return Strings.get("YES").equals(arg);
	}
}
