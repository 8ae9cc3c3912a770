/*
 * Hands a named effect and a hex position to the map renderer and returns the renderer's promise.
 * MapScreen creates one for each screen.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.pridevex.roadofkings.ui.MapRenderer;
import com.pridevex.roadofkings.util.Promise;

/**
 * Places the scripts' particle effects on the map.
 */
public class ParticleLayer {
	private MapRenderer renderer;

	ParticleLayer(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Resolves when the effect ends.
	 */
	public Promise addParticle(String name, int x, int y) {
		return renderer.spawnEffect(name, x, y);
	}
}
