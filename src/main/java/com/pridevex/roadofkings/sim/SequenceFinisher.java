/*
 * Callback that ignores its arguments and returns the promise from maybeShowRateUs. ItemSequence
 * chains it after an inventory promise when the gold gain reaches 50.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.Callback;

@SuppressWarnings("rawtypes")
class SequenceFinisher implements Callback {
	final ItemSequence sequence;
	
	SequenceFinisher(ItemSequence itemsq) {
		this.sequence = itemsq;
	}
	@Override
	public Object call(Object value, Object... args) {
		return RoadOfKings.instance.maybeShowRateUs();
	}
}
