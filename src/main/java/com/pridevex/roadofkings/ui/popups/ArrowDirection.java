/*
 * Side an arrow image points from; NONE marks a tip with no target.
 */
package com.pridevex.roadofkings.ui.popups;

enum ArrowDirection {
	NW, N, NE, E, SE, S, SW, W, NONE
}
