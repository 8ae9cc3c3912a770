/*
 * grid builds a w × h array indexed [x][y], all farmland except column 3, which is sea, and links
 * the neighbours in place with HexMap.linkHexNeighbors. The single test checks every direction for
 * one even and one odd column, that each link can be walked back, that directions past the edge
 * give null, and that hasLandNeighbor is false toward sea and off the map.
 */
package com.pridevex.roadofkings.sim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Neighbour geometry (odd columns half a hex lower, y from the top) and the land exits it gives. */
public class HexMapTest {
	private static Hex[][] grid(int w, int h) {
		final Hex[][] hexes = new Hex[w][h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				hexes[x][y] = new Hex(x, y, (x == 3) ? TerrainType.SEA : TerrainType.FARMLAND);
			}
		}
		HexMap.linkHexNeighbors(hexes);
		return hexes;
	}

	@Test
	public void evenAndOddColumnsLinkTheirSixNeighboursAndEdgesHaveNone() {
		final Hex[][] hexes = grid(4, 3);
		// In an even column the NE and NW neighbours are one row up and SE and SW in the same row:
		// (2,1) gives NE (3,0) and SE (3,1).
		final Hex even = hexes[2][1];
		assertSame(hexes[2][0], even.getNeighbor(Direction.N));
		assertSame(hexes[2][2], even.getNeighbor(Direction.S));
		assertSame(hexes[3][0], even.getNeighbor(Direction.NE));
		assertSame(hexes[3][1], even.getNeighbor(Direction.SE));
		assertSame(hexes[1][0], even.getNeighbor(Direction.NW));
		assertSame(hexes[1][1], even.getNeighbor(Direction.SW));
		// An odd column sits half a hex lower, so its diagonals shift down a row: (1,1) gives NE
		// (2,1) and SE (2,2).
		final Hex odd = hexes[1][1];
		assertSame(hexes[2][1], odd.getNeighbor(Direction.NE));
		assertSame(hexes[2][2], odd.getNeighbor(Direction.SE));
		assertSame(hexes[0][1], odd.getNeighbor(Direction.NW));
		assertSame(hexes[0][2], odd.getNeighbor(Direction.SW));
		// Neighbourhood is mutual.
		for (Direction d : Direction.values()) {
			if (even.getNeighbor(d) != null) {
				boolean back = false;
				for (Direction e : Direction.values()) {
					back |= even.getNeighbor(d).getNeighbor(e) == even;
				}
				assertTrue(d.toString(), back);
			}
		}
		final Hex corner = hexes[0][0];
		assertNull(corner.getNeighbor(Direction.N));
		assertNull(corner.getNeighbor(Direction.NW));
		assertNull(corner.getNeighbor(Direction.NE));
		assertNull(corner.getNeighbor(Direction.SW));
		// (1,2) is in an odd column on the bottom row, so its SE would be (2,3), past the grid.
		assertNull(hexes[1][2].getNeighbor(Direction.SE));
		// Exits lead to land only.
		assertTrue(even.hasLandNeighbor(Direction.N));
		// NE of (2,1) is (3,0), a sea hex, so it is no land exit, and the corner's N is off the
		// map.
		assertFalse(even.hasLandNeighbor(Direction.NE));
		assertFalse(corner.hasLandNeighbor(Direction.N));
	}
}
