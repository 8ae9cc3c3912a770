/*
 * Returns an ElementNode's text in its place and passes any other argument, null included, through
 * unchanged.
 */
package com.pridevex.roadofkings;

import com.pridevex.roadofkings.util.Callback;

class ValueGetter implements Callback {
    final RoadOfKings game;

	ValueGetter(RoadOfKings game) {
		this.game = game;
	}

	@Override
	public Object call(Object arg, Object... args) {
		return arg instanceof ElementNode ? ((ElementNode)arg).text : arg;
	}
}
