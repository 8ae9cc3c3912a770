/*
 * Removes the first pair from the tip array and marks it seen in the settings under "seentip" plus
 * its first value, e.g. "seentip7" for 7. The array is changed in place, so the next call sees the
 * following tip first.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Pair;

class TipFunction implements Callback {
    final RoadOfKings game;

	TipFunction(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		final Pair tip = (Pair)((Array)args[0]).removeIndex(0);
		game.settings.put(String.format("seentip%d", tip.first), true);
		// The state's next tip, if any, follows.
		game.showTip((String)args[1], (Actor)args[2]);
		return null;
	}
}
