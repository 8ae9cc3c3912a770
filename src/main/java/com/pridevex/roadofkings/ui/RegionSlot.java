/*
 * Mutable holder for a frame number and two atlas regions, bound to its owning MapRenderer.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

class RegionSlot {
	public RegionSlot(MapRenderer owner, int frame) {
		this.owner = owner;
		this.frame = frame;
	}

	final MapRenderer owner;
	public AtlasRegion primaryRegion;
	public AtlasRegion secondaryRegion;
	public int frame;
}
