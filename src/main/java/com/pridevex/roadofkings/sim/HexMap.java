/*
 * Holds the hex grid and answers neighbour and tag lookups on it. A map is either built empty from
 * XML and filled by loadHex, or made from a ready array. linkNeighbors must run once all hexes are
 * in place, because it links only the cells filled at that time. Tag searches collect every
 * matching hex before SeededRandom picks one.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.pridevex.roadofkings.util.SeededRandom;

import java.util.Iterator;

/**
 * The grid of hexes, indexed [x][y] with y counted from the top. Odd columns sit half a hex lower
 * than even ones.
 */
public class HexMap implements Iterable<Hex> {
	int _width, _height;
	Hex[][] _hexes;
	/**
	 * Filled by loadHex in load order, or replaced whole by setPlayerStarts.
	 */
	private Array<Hex> _playerStarts = new Array<Hex>();

	/**
	 * An empty grid sized by the root's width and height attributes; loadHex fills it.
	 */
	public HexMap(Element root) {
		_width = root.getIntAttribute("width");
		_height = root.getIntAttribute("height");
		_hexes = new Hex[_width][_height];
	}

	public HexMap(Hex[][] hexes, int width, int height) {
		_hexes = hexes;
		_width = width;
		_height = height;
	}

	/**
	 * A hex element with start="true" is a player start.
	 */
	public void loadHex(Element element) {
		Hex hex = new Hex(element);
		// The hex's own coordinates pick its cell. A second hex at the same coordinates replaces
		// the first, but a start entry already added for the first hex stays in the list.
		_hexes[hex.getX()][hex.getY()] = hex;
		if (element.getBooleanAttribute("start", false)) {
			_playerStarts.add(hex);
		}
	}

	public void linkNeighbors() {
		linkHexNeighbors(_hexes);
	}

	/**
	 * N and S are the same column. An even column's NE/NW neighbours are one row up and its
	 * SE/SW ones in the same row; an odd column's are the same row and one row down.
	 */
	public static void linkHexNeighbors(Hex[][] hexes) {
		for (int x = 0; x < hexes.length; x++) {
			for (int y = 0; y < hexes[x].length; y++) {
				Hex hex = hexes[x][y];
				// Empty cells get no neighbours, and because hexAt returns them as null, no other
				// hex is linked to them.
				if (hex == null) {
					continue;
				}
				// For (2,3), an even column, up is 2, giving NE (3,2), SE (3,3), NW (1,2) and SW
				// (1,3). For (3,3) up is 3, giving NE (4,3) and SE (4,4).
				int up = (x % 2 == 0) ? y - 1 : y;
				hex.setNeighbor(Direction.N, hexAt(hexes, x, y - 1));
				hex.setNeighbor(Direction.S, hexAt(hexes, x, y + 1));
				hex.setNeighbor(Direction.NE, hexAt(hexes, x + 1, up));
				hex.setNeighbor(Direction.SE, hexAt(hexes, x + 1, up + 1));
				hex.setNeighbor(Direction.NW, hexAt(hexes, x - 1, up));
				hex.setNeighbor(Direction.SW, hexAt(hexes, x - 1, up + 1));
			}
		}
	}

	private static Hex hexAt(Hex[][] hexes, int x, int y) {
		// Coordinates off the grid give null, so edge hexes get null neighbours instead of an
		// exception.
		if (x < 0 || x >= hexes.length || y < 0 || y >= hexes[x].length) {
			return null;
		}
		return hexes[x][y];
	}

	public void setPlayerStarts(Array<Hex> starts) {
		_playerStarts = starts;
	}

	public Hex selectPlayerStart() {
		return (Hex) SeededRandom.pickRandomItem(_playerStarts);
	}

	/**
	 * Hexes tagged IGNORE lie outside play: they are shown greyed and never picked for tags.
	 */
	public void updateHexAvailability() {
		for (Hex hex : this) {
			// Every hex is set, not only tagged ones, so a hex whose IGNORE tag was removed
			// becomes available again.
			hex.setAvailable(!hex.hasTag("IGNORE"));
		}
	}

	public int getWidth() { return _width; }
	public int getHeight() { return _height; }

	public Hex getHex(int x, int y) {
		// There is no bounds check: coordinates outside the grid throw
		// ArrayIndexOutOfBoundsException, and an unfilled cell gives null.
		return _hexes[x][y];
	}

	@Override
	public Iterator<Hex> iterator() {
		return new HexIterator(this);
	}

	/**
	 * A random hex anywhere on the map with the tag, or null.
	 */
	public Hex findAnyHexWithTag(String tag) {
		Array<Hex> candidates = new Array<Hex>();
		for (Hex hex : this) {
			if (hex.isCandidate(tag, false)) {
				candidates.add(hex);
			}
		}
		// All matches are gathered before the pick; when there are none, the result is null and
		// the picker is never called.
		return (candidates.size > 0) ? (Hex) SeededRandom.pickRandomItem(candidates) : null;
	}

	/**
	 * A random hex with the tag from all rings between minDistance and maxDistance around (x, y),
	 * or null. With onlyUnoccupied, hexes holding custom actions are skipped.
	 */
	public Hex findRandomHexWithTag(int x, int y, String tag, int minDistance, int maxDistance, boolean onlyUnoccupied) {
		// The centre goes through getHex, so a centre off the grid throws.
		Hex center = getHex(x, y);
		HexRange range = new HexRange(center, center, maxDistance);
		Array<Hex> candidates = new Array<Hex>();
		// A negative minDistance starts at index 0. With minDistance 2 and maxDistance 3 only
		// rings 2 and 3 are searched, and a minDistance above maxDistance searches nothing and
		// gives null.
		for (int distance = Math.max(0, minDistance); distance <= maxDistance; distance++) {
			for (Hex potential : (Array<Hex>) range.ringsByDistance.get(distance)) {
				if (potential.isCandidate(tag, onlyUnoccupied)) {
					candidates.add(potential);
				}
			}
		}
		return (candidates.size > 0) ? (Hex) SeededRandom.pickRandomItem(candidates) : null;
	}
}
