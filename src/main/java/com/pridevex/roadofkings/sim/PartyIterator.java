package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Array.ArrayIterator;
import com.pridevex.roadofkings.RoadOfKings;

import java.util.Iterator;

/**
 * Iterates over the members of a party; removing a member reports it as a sim event.
 */
public class PartyIterator implements Iterator {
	/**
	 * Reports removals to the game. Other iteration is passed straight to the wrapped array
	 * iterator.
	 */
	private Iterator delegate;
	private PlayerCharacter current;
	
	public PartyIterator(Array arr) {
		delegate = new ArrayIterator(arr);
	}

	@Override
	public Object next() {
		return nextMember();
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	public PlayerCharacter nextMember() {
		current = (PlayerCharacter) delegate.next();
		return current;
	}
	
	/**
	 * Remove the most recently returned party member
	 */
	@Override
	public void remove() {
		// Must follow next(), which sets current. The event fires only after the member has left
		// the array.
		delegate.remove();
		RoadOfKings.instance.onSimEvent(Sim.SimEvent.PARTY_MEMBER_REMOVED, current);
	}
}
