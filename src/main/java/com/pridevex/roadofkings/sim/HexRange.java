package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;

import java.util.Iterator;

/**
 * Rings of hexes grouped by step distance from center, from 0 up to maxRange.
 */
class HexRange {
	final Hex origin;
	public ObjectMap ringsByDistance;

	public HexRange(Hex origin, Hex center, int maxRange) {
		this.origin = origin;
		ringsByDistance = new ObjectMap();
		// Add the center hex to the zero distance ring.
		Array prevRing = new Array();
		prevRing.add(center);
		ringsByDistance.put(0, prevRing);
		// Ring i is built only from the neighbours of ring i-1. A maxRange of 0 leaves just the
		// center.
		for (int i = 1; i <= maxRange; ++i) {
			Array ring = new Array();
			ringsByDistance.put(i, ring);
			Iterator itr = prevRing.iterator();
			while (itr.hasNext()) {
				Hex h = (Hex) itr.next();
				// Passes this range along, so addUnvisitedNeighbors receives the range being built as
				// well as the ring to fill.
				h.addUnvisitedNeighbors(ring, this);
			}
			prevRing = ring;
		}
	}
	
	public boolean contains(Hex hex) {
		// Scans every ring, using identity comparison on hexes. Cost grows with the total number
		// of hexes in range.
		for (Entry e : (Iterable<Entry>) ringsByDistance.entries()) {
			if (((Array) e.value).contains(hex, true)) return true;
		}
		return false;
	}
}
