/*
 * Callback that ignores its arguments and moves its ItemSequence on to the next item, returning
 * that item's promise, or null once the sequence has resolved.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.util.Callback;

@SuppressWarnings("rawtypes")
class SequenceAdvancer implements Callback {
	final ItemSequence sequence;
	
	SequenceAdvancer(ItemSequence itemsq) {
		this.sequence = itemsq;
	}
	
	@Override
	public Object call(Object value, Object... args) {
		return this.sequence.useNextItem();
	}
}
