/*
 * Opens the inventory popup from the map screen's inventory button. The promise returned by
 * showInventory is not used.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class InventoryClickListener extends ClickListener {
	final MapScreen screen;

	InventoryClickListener(MapScreen screen) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		screen.showInventory();
	}
}
