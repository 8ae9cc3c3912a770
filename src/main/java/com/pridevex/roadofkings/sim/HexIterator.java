/*
 * Iterates over the non-null hexes of a HexMap, with x changing fastest and then y. The cursor
 * always rests on the next hex to return, and y reaching _height marks the end.
 */
package com.pridevex.roadofkings.sim;

import java.util.Iterator;

class HexIterator implements Iterator {
	final HexMap map;
	private int x;
	private int y;

	@Override
	public Object next() {
		return nextHex();
	}

	public HexIterator(HexMap map) {
		this.map = map;
		// Starting at x = -1 lets the first advance() land on (0,0), or on the first non-null cell
		// after it.
		this.x = -1;
		this.y = 0;
		advance();
	}
	private void advance() {
		if (++x >= map._width) {
			x = 0;
			if (++y >= map._height) {
				return;
			}
		}
		while (map._hexes[x][y] == null) {
			if (++x >= map._width) {
				x = 0;
				if (++y >= map._height) {
					break;
				}
			}
		}
	}
	@Override
	public boolean hasNext() {
		return (y < map._height);
	}

	public Hex nextHex() {
		Hex out = map._hexes[x][y];
		advance();
		return out;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
